package com.eltavik.model;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;

/**
 * Forwards the fetched JSON into the import chain.
 */
class Model$3 implements PromiseAction {
   final Model model;
   final Promise promise;

   Model$3(Model model, Promise promise) {
      this.model = model;
      this.promise = promise;
   }

   @Override
   public final void call(Object result) {
   	  String json=(String) result;
       this.promise.fulfill(json);
   }
}
