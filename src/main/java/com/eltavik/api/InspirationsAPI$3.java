package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;

/**
 * Failure handler for saving an inspiration that passes the load error on to the outer promise.
 */
final class InspirationsAPI$3 implements PromiseAction {
    final Promise promise;

    InspirationsAPI$3(Promise promise) {
        super();
        this.promise = promise;
    }

    @Override
    public final void call(Object e) {
        promise.reject(((Exception) e));
    }
}
