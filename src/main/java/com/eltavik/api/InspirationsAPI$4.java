package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.model.api.MessageResponse;

/**
 * Success handler that resolves the outer promise with the message response and ignores its
 * argument.
 */
final class InspirationsAPI$4 implements PromiseAction {
    final Promise promise;
    final MessageResponse response;

    InspirationsAPI$4(Promise promise, MessageResponse response) {
        super();
        this.promise = promise;
        this.response = response;
    }

    @Override
    public final void call(Object pr) {
        promise.fulfill(this.response);
    }
}
