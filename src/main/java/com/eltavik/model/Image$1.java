package com.eltavik.model;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;

/**
 * This forwards a failure result to the promise.
 */
public class Image$1 implements PromiseAction {
   final Image image;
   final Promise promise;

   public Image$1(Image image, Promise promise) {
      this.image = image;
      this.promise = promise;
   }

   @Override
   public final void call(Object result) {
	  // The cast fails if the result is not an Exception.
	  Exception error=(Exception) result;
      this.promise.reject(error);
   }
}
