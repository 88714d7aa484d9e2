/*
 * A card view for an ImageList. It picks the layout for the LIKE or NEWS view type and binds its
 * child views in setupView, including the logo, author, title and description fields declared
 * outside this class. setMedia loads the list's main image into the background with Picasso.
 */
package com.eltavik.selection;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.R;
import com.eltavik.model.Image;
import com.eltavik.model.ImageList;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

public class ImageListSummary extends MediaSummary<ImageList> {
	private ImageView backgroundView;
	private ImageView iconView;
	private TextView categoryView;

	public ImageListSummary(Context context, ViewGroup parent, ViewType vt) {
		super(context, parent, vt);
	}

	@Override
	protected final int getLayoutId(ViewType vt) {
		// Any other view type returns 0.
		int layoutId = 0;
		switch (vt) {
		case LIKE:
			layoutId = R.layout.image_summary_layout;
			break;
		case NEWS:
			layoutId = R.layout.image_news_layout;
			break;
		}

		return layoutId;
	}

	@Override
	public void setMedia(final ImageList list) {
		super.setMedia(list);

		// An empty list returns before any image request, so the background is left untouched.
		if (list.size == 0) {
			Log.w("ImageListSummary", "Empty ImageList: " + list.uuid);
			return;
		}

		int index = list.mainImageIndex;
		// when the mainImageIndex is out of bounds
		if (index >= list.size) {
			index = 0;
		}
		Image mainImage = list.images.get(index);

		// Slots can be null for images not yet loaded, so a missing main image is logged and
		// skipped.
		if (mainImage == null) {
			Log.w("ImageListSummary", String.format("%s: mainImage is null (%d)", list.uuid, index));
			return;
		}

		// The URL is prefixed with "http:", so getUrl supplies the rest of the address after the
		// scheme's colon.
		String url = "http:" + mainImage.getUrl(Image.Format.SQUARE_HD);
		RequestCreator requestCreator = Picasso.with(getContext()).load(url);
		// The same drawable serves as both placeholder and error image. fit() resizes to the
		// target ImageView's bounds, which waits until the view is measured.
		requestCreator = requestCreator.placeholder(R.drawable.image_load).error(R.drawable.image_load);
		requestCreator.fit();

		requestCreator.into(backgroundView, new Callback() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError() {
				// getMedia() is read when the callback fires, so it names whatever media the view
				// holds at that moment.
				Log.e("ImageListSummary", "Fail to load image for " + getMedia().uuid);
			}

		});
	}

	@Override
	protected void setupView(View v) {
		// These lookups must find ids present in both layouts chosen by getLayoutId.
		backgroundView = (ImageView) v.findViewById(R.id.image_summary_background);
		iconView = (ImageView) v.findViewById(R.id.image_summary_icon);
		categoryView = (TextView) v.findViewById(R.id.image_summary_category);

		logo = (CircleImageView) v.findViewById(R.id.image_summary_logo);
		author = (TextView) v.findViewById(R.id.image_summary_author);
		title = (TextView) v.findViewById(R.id.image_summary_title);
		description = (TextView) v.findViewById(R.id.image_summary_description);
	}
}
