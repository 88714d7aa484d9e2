/*
 * Callback told the first and last index of a range of images that have just been loaded.
 */
package com.eltavik.model;

public interface ImageList$OnImagesLoadedListener {
   void onImagesLoaded(int first, int last);
}
