package com.eltavik.viewer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltavik.R;
import com.eltavik.helper.TrackedFragment;
import com.eltavik.model.Image;
import com.squareup.picasso.Picasso;

/**
 * @class ImageViewerFragment
 * @brief Fragment for displaying an {@link Image} instance
 *
 * The image to display is loaded with Picasso. Until the image is loaded, a loading overlay is displayed.
 * To disable the fragment, the image of the {@code ImageView} is deleted.
 *
 * An {@code ImageViewerFragment} is "active" or "disabled". An active {@code ImageViewerFragment} loads and
 * displays its {@code Image}. This is the contrary for the "disabled" {@code ImageViewerFragment}.
 * It will prevent loading unnecessary images for the {@link ImageListAdapter}.
 * This allow to deactivate useless fragments in the context of adjacent images.
 */
public class ImageViewerFragment extends TrackedFragment {

	private ImageView imageView;
	private Image image;
	private RelativeLayout loaderOverlay;

	/** 
	 * Define the {@code ImageViewerFragment} to display an {@link Image}. 
	 * 
	 * To load the image in display, it will call {@link #updateImage()}
	 *
	 * @param image {@link Image} to assign to the current {@code ImageViewerFragment}
	 */
	public void setImage(Image image) {
		// The image is kept even when the view is not yet created or the fragment is inactive, so
		// onCreateView or a later setActive(true) can show it.
		this.image = image;
		updateImage();
	}

	/**
	 * Fragments start active so the first pages show without a setActive call.
	 */
	private boolean active = true;
	public void setActive(boolean value) {
		// If not active previously, we have to reactive 
		if (value && !active) {
			active = true;
			if (image != null) {
				setImage(image);
			}
		}
		// Else if active previously, we have to disable
		else if (!value && active) {
			// Disabling before the view exists throws, because imageView is only set once the view
			// is inflated.
			Drawable backgroundImage = imageView.getDrawable();
			if (backgroundImage != null) {
			    backgroundImage.setCallback(null);
			    imageView.destroyDrawingCache();
			    imageView.setImageDrawable(null);
			}
		}
		// Stored last, as the branches above compare against the old state; reactivating sets it
		// first, since updateImage only loads the image into an active fragment.
		active = value;
	}

	private void updateImage() { 
		// If the ImageView is on the view, the fragment is active and we've a image, we can load it
		if (imageView != null &&  image != null && active) {
			// The URL from getUrl has no scheme, so "http:" is prepended; the URL must begin with
			// "//" to form a valid address.
			Picasso.with(getActivity()).load("http:"+ image.getUrl(image.getAvailableFormat()))
			.error(R.drawable.image_load).into(imageView, null);

			loaderOverlay.setVisibility(View.INVISIBLE);
		}
		else {
			if (loaderOverlay != null) loaderOverlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.image_viewer_fragment_layout, null);

		// ImageView used as ImageSurface
		imageView = (ImageView) rootView.findViewById(R.id.image_view);
		imageView.setDrawingCacheEnabled(false);

		// Layout for the loader
		loaderOverlay = (RelativeLayout) rootView.findViewById(R.id.viewer_loader_overlay);

		// Load image if alerady have a image
		updateImage();

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps image and active across configuration changes.
		setRetainInstance(true);
	}
}
