package com.eltavik.model;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;

/**
 * Relays an import-chain failure to the load promise.
 */
class Model$4 implements PromiseAction  {
   final Model model;
   final Promise promise;

   Model$4(Model model, Promise promise) {
      this.model = model;
      this.promise = promise;
   }

   @Override
   public final void call(Object result) {
	  Exception error=(Exception) result;
      this.promise.reject(error);
   }
}
