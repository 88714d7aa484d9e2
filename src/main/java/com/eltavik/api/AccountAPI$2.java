package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;
import com.eltavik.model.User;
import com.eltavik.model.api.AccountSignupResponse;

/**
 * Continuation for email signup, which behaves like the sign-in one and ignores the loaded value.
 */
final class AccountAPI$2 implements RepromiseFunction {
    final AccountSignupResponse response;

    AccountAPI$2(AccountSignupResponse response) {
        super();
        this.response = response;
    }

    private Promise<AccountSignupResponse> toPromise() {
        Promise<AccountSignupResponse> promise = new Promise<>();

        User user = User.getInstance();
        // The User is updated and flagged loaded first, so anything waiting on the promise reads
        // the new account.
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
