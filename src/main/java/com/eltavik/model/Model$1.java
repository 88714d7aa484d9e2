package com.eltavik.model;

import com.darylteo.rx.promises.java.functions.PromiseAction;

/**
 * Clears the shared pending load so the next load() starts a new request.
 */
class Model$1 implements PromiseAction {
   final Model model;

   Model$1(Model model) {
      this.model = model;
   }

   @Override
   public final void call(Object result) {
      model.pendingLoad = null;
   }
}
