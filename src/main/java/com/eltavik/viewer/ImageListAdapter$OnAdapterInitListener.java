package com.eltavik.viewer;

/**
 * @interface ImageListAdapter$OnAdapterInitListener
 * @brief Interface to perform an action when {@link ImageListAdapter} have loaded its images
 */
public interface ImageListAdapter$OnAdapterInitListener {
	/**
	 * Called once, from the first image load in the adapter constructor, and only if a listener is
	 * set by then.
	 */
	public void onAdapterReady();
}
