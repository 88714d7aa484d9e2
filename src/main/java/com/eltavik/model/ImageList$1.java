package com.eltavik.model;

import com.darylteo.rx.promises.java.Promise;
import com.squareup.picasso.Callback;

/**
 * This bridges Picasso success and failure into the promise.
 */
class ImageList$1 implements Callback {
   final ImageList list;
   final Promise promise;

   ImageList$1(ImageList list, Promise promise) {
      this.list = list;
      this.promise = promise;
   }

   @Override
   public final void onSuccess() {
      this.promise.fulfill((Void)null);
   }

   @Override
   public final void onError() {
      // Failure rejects with a null throwable, so the cause is lost.
      this.promise.reject((Throwable)null);
   }
}
