package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.model.api.InspirationsResponse;

/**
 * Success handler that resolves the outer promise with the response object, not with the value
 * passed to it.
 */
final class InspirationsAPI$2 implements PromiseAction {
    final Promise promise;
    final InspirationsResponse response;

    InspirationsAPI$2(Promise promise, InspirationsResponse response) {
        super();
        this.promise = promise;
        this.response = response;
    }

    @Override
    public final void call(Object data) {
        promise.fulfill(this.response);
    }
}
