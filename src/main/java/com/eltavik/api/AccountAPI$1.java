package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;
import com.eltavik.model.User;
import com.eltavik.model.api.AccountSigninResponse;

/**
 * Continuation for sign-in: it runs after the response loads and ignores the value passed to it.
 */
final class AccountAPI$1 implements RepromiseFunction {
    final AccountSigninResponse response;

    AccountAPI$1(AccountSigninResponse response) {
        super();
        this.response = response;
    }

    private Promise<AccountSigninResponse> toPromise() {
        Promise<AccountSigninResponse> promise = new Promise<>();

        User user = User.getInstance();
        // The shared User must be updated and marked loaded before the promise resolves, so
        // callers already see the signed-in user.
        response.user.update(user);
        user.loaded = true;
        promise.fulfill(this.response);

        return promise;
    }

    @Override
    public final Object call(Object pr) {
        return this.toPromise();
    }
}
