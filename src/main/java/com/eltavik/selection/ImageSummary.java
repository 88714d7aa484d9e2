/*
 * Builds the card for a single Image: the shared MediaSummary constructor inflates the layout
 * picked by getLayoutId and passes it to setupView, which binds both the shared and the image-only
 * views. setMedia fills the shared text and logo through the base class, then loads a preview into
 * the background view with Picasso. The preview size is chosen from the smaller display dimension,
 * so smaller screens fetch smaller files.
 */
package com.eltavik.selection;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.R;
import com.eltavik.model.Image;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ImageSummary
		extends MediaSummary<Image>
{
	/**
	 * These are assigned in setupView while the superclass constructor runs, so they must not be
	 * given initializers; those would run afterwards and reset them to null.
	 */
	private ImageView background;
	private ImageView icon;
	private TextView category;
	
	public ImageSummary(Context context, ViewGroup parent, ViewType type)
	{
		super(context, parent, type);
	}

	@Override
	protected final int getLayoutId(ViewType type)
	{
		int layoutId = 0;
		
		switch(type)
		{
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
	protected void setupView(View view)
	{
		// Share views
		this.background = (ImageView)view.findViewById(R.id.image_summary_background);
		this.icon = (ImageView)view.findViewById(R.id.image_summary_icon);
		this.category = (TextView)view.findViewById(R.id.image_summary_category);
		this.logo = (CircleImageView)view.findViewById(R.id.image_summary_logo);
		this.author = (TextView)view.findViewById(R.id.image_summary_author);
		this.title = (TextView)view.findViewById(R.id.image_summary_title);
		this.description = (TextView)view.findViewById(R.id.image_summary_description);
	}
	
	@Override
	public void setMedia(Image media)
	{
		super.setMedia(media);
		
		Context context = getContext();
		Picasso loader = Picasso.with(context);
		StringBuilder url = new StringBuilder("http:");
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Using the smaller side makes the choice independent of orientation: a 1080x1920 screen
		// gives 1080, which skips PREVIEW and takes PREVIEW_MEDIUM if that URL exists, else
		// PREVIEW_MINI, else PREVIEW_MICRO.
		int minSize = Math.min(metrics.widthPixels, metrics.heightPixels);
		
		Image.Format format;
		
		// Pick the largest available preview that suits the screen size
		if(minSize >= 1280 && media.previewUrl != null)
			format = Image.Format.PREVIEW;
		else if(minSize >= 1080 && media.previewMediumUrl != null)
			format = Image.Format.PREVIEW_MEDIUM;
		else if(minSize >= 720 && media.previewMiniUrl != null)
			format = Image.Format.PREVIEW_MINI;
		else if(media.previewMicroUrl != null)
			format = Image.Format.PREVIEW_MICRO;
		else
			format = Image.Format.PREVIEW;
		
		url.append(media.getUrl(format));
		
		loader.load(url.toString())
			.error(R.drawable.image_load)
			.placeholder(R.drawable.image_load)
			.into(this.background, new Callback() {
				@Override public void onSuccess() {}
				@Override public void onError() {
					// getMedia is read when the error arrives, so the log names whichever media
					// the card holds at that moment.
					Log.e("ImageSummary", "Fail to load image for " + getMedia().uuid);
				}
			});
	}
}
