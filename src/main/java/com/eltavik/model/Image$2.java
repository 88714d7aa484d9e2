package com.eltavik.model;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;

/**
 * On success this resolves the promise with the image's list rather than the incoming result.
 */
public class Image$2 implements PromiseAction {
   final Image image;
   final Promise promise;

   public Image$2(Image image, Promise promise) {
      this.image = image;
      this.promise = promise;
   }

   @Override
   public final void call(Object result) {
   	  this.promise.fulfill(this.image.imageList);
   }
}
