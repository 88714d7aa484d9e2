/*
 * A viewer list of images fetched from the viewer endpoint and filled by an ImageListImporter. The
 * images list may hold null slots, which the index helpers and the prefetch skip. loadImages
 * prefetches every present image through Picasso and collects one promise per image in a
 * PromisePool, while notifyImagesLoaded forwards index ranges to the optional listener.
 */
package com.eltavik.model;

import android.content.Context;

import com.darylteo.rx.promises.java.Promise;
import com.eltavik.R;
import com.eltavik.model.importer.ImageListImporter;
import com.eltavik.model.importer.Importer;
import com.eltavik.model.loader.ImageListLazyLoader;
import com.eltavik.utils.HttpRequest;
import com.eltavik.utils.PromisePool;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.LinkedList;

public class ImageList extends Media {
   public ImageListLazyLoader lazyLoader;
   public ImageList$OnImagesLoadedListener listener;
   public LinkedList<Image> images = new LinkedList();
   public int mainImageIndex = 0;
   public int size = 0;

   public ImageList(String uuid) {
      super(uuid);
   }

   @Override
   public final Importer getImporter() {
      return new ImageListImporter();
   }

   public final int lastImageIndex() {
      // Scans from the end, so for [null, a, b, null] it returns 2; it returns -1 when the list is
      // empty or holds only nulls.
      for(int i = this.images.size() - 1; i >= 0; --i) {
         Image image = (Image)this.images.get(i);
         if(image != null) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Does nothing while no listener is set.
    */
   public final void notifyImagesLoaded(int first, int last) {
      if(this.listener != null) {
         this.listener.onImagesLoaded(first, last);
      }

   }

   @Override
   public final HttpRequest createRequest() {
      return new HttpRequest("viewer/" + this.uuid + "/");
   }

   public final int firstImageIndex() {
      // For [null, a, b, null] this returns 1; it returns -1 when there is no non-null entry.
      for(int i = 0; i < this.images.size(); ++i) {
         Image image = (Image)this.images.get(i);
         if(image != null) {
            return i;
         }
      }

      return -1;
   }

   public final Promise<Void> loadImages(Context context) {
      // Non-null images are copied first so the pool size matches the number of prefetches started
      // below.
      ArrayList<Image> tmpImages = new ArrayList<Image>();

      for (Image image : this.images) {
         if (image != null) {
            tmpImages.add(image);
         }
      }

      // Sized to the number of non-null images, and exactly one promise is added per image in the
      // loop.
      PromisePool pool = new PromisePool(tmpImages.size());

      for(Image image: tmpImages) {
         Promise promise = new Promise();
         Callback callback = new PrefetchCallback(this, promise);
         Image.Format format = image.getAvailableFormat();
         RequestCreator creator = Picasso.with(context).load("http:" + image.getUrl(format)).placeholder(R.drawable.image_load).error(R.drawable.image_load);

         // Prefetch the image into Picasso's cache at low priority
         // A request without an image to load adds no promise work and its callback is never
         // called, yet the promise is still added to the pool.
         creator.priority(Picasso.Priority.LOW).fetch(callback);

         pool.add(promise);
      }

      return pool.promise;
   }

   @Override
   public String toString() {
      return "ImageList{title=\'" + this.getTitle() + '\'' + ", description=\'" + this.getDescription() + '\'' + ", images=" + this.images + ", mainImageIndex=" + this.mainImageIndex + ", size=" + this.size + '}';
   }

   static class PrefetchCallback implements Callback {
      final ImageList list;
      final Promise promise;

      PrefetchCallback(ImageList list, Promise promise) {
         this.list = list;
         this.promise = promise;
      }

      @Override
      public final void onSuccess() {
         this.promise.fulfill((Void)null);
      }

      @Override
      public final void onError() {
         // Rejects with a null reason because Picasso's onError supplies no exception.
         this.promise.reject((Throwable)null);
      }
   }
}
