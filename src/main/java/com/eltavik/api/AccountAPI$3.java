package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;
import com.eltavik.model.api.AccountPartialSignupResponse;

/**
 * Continuation for Facebook signup; it ignores its input and resolves with the partial response
 * without touching User.
 */
final class AccountAPI$3 implements RepromiseFunction {
    final AccountPartialSignupResponse response;

    AccountAPI$3(AccountPartialSignupResponse response) {
        super();
        this.response = response;
    }

    private Promise<AccountPartialSignupResponse> toPromise() {
        final Promise<AccountPartialSignupResponse> promise = new Promise<>();
        promise.fulfill(this.response);
        return promise;
    }

    @Override
    public final Object call(Object pr) {
        return this.toPromise();
    }
}
