/*
 * Sends POST requests for email and Facebook sign-in, email sign-up, Facebook sign-up and
 * sign-out. Each call puts its form fields in a string map, wraps the HttpRequest in a typed
 * response object and returns a promise chained on that object's load(). The nested continuation
 * classes ignore the value load() produced and return a new promise already fulfilled with the
 * captured response object. For sign-in and email sign-up they first copy response.user into the
 * shared User and set loaded, so that user is updated before anything chained on the result runs.
 */
package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;
import com.eltavik.model.User;
import com.eltavik.model.api.AccountPartialSignupResponse;
import com.eltavik.model.api.AccountSigninResponse;
import com.eltavik.model.api.AccountSignupResponse;
import com.eltavik.model.api.EmptyResponse;
import com.eltavik.utils.Http$METHOD;
import com.eltavik.utils.HttpRequest;

import java.util.HashMap;

public class AccountAPI {

    /**
     * Shares postSignin with Facebook sign-in, so both routes update the shared user in the same
     * way.
     */
    public static Promise<AccountSigninResponse> signinWithEmail(String email, String password) {
        HashMap<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("password", password);
        return postSignin(data);
    }

    public static Promise<AccountSigninResponse> signinWithFacebook(String token) {
        HashMap<String, String> data = new HashMap<>();
        data.put("facebook_access_token", token);
        return postSignin(data);
    }
    
    /**
     * Both sign-in routes post to account/signin/ and differ only in the fields they put in the
     * map.
     */
    private static Promise<AccountSigninResponse> postSignin(HashMap<String, String> data) {
        HttpRequest request = new HttpRequest(Http$METHOD.POST, "account/signin/", data);
        AccountSigninResponse response = new AccountSigninResponse(request);
        
        // The continuation replaces load()'s result with the response object itself, so callers
        // receive the parsed response.
        return response.load().then(new SigninContinuation(response));
    }

    public static Promise<AccountSignupResponse> signup(String name, String email, String password) {
        HashMap<String, String> data = new HashMap<>();
        data.put("profile_name", name);
        data.put("email", email);
        data.put("password", password);
        // The terms field is always sent as "on", so calling this counts as agreeing.
        data.put("agree_terms", "on");
        HttpRequest request = new HttpRequest(Http$METHOD.POST, "account/signup/", data);
        AccountSignupResponse response = new AccountSignupResponse(request);

        return response.load().then(new SignupContinuation(response));
    }

    /**
     * The result is a partial response, and unlike the other sign-up and sign-in calls this one
     * leaves the shared User unchanged.
     */
    public static Promise<AccountPartialSignupResponse> signupWithFacebook(String token) {
        HashMap<String, String> data = new HashMap<>();
        data.put("facebook_access_token", token);
        HttpRequest request = new HttpRequest(Http$METHOD.POST, "account/signup/facebook/", data);
        AccountPartialSignupResponse response = new AccountPartialSignupResponse(request);
        
        return response.load().then(new FacebookSignupContinuation(response));
    }

    /**
     * No form data is sent, and the returned promise carries no value, only success or failure.
     */
    public static Promise<Void> signOut() {
        HttpRequest request = new HttpRequest(Http$METHOD.POST, "account/signout/", null);
        return new EmptyResponse(request).load();
    }

    /**
     * Runs after sign-in loads and keeps the response so its user can be read once loading has
     * finished.
     */
    static final class SigninContinuation implements RepromiseFunction {
        final AccountSigninResponse response;

        SigninContinuation(AccountSigninResponse response) {
            super();
            this.response = response;
        }

        /**
         * The singleton is updated before the promise is fulfilled, so callbacks on the returned
         * promise see the signed-in user with loaded set.
         */
        private Promise<AccountSigninResponse> toPromise() {
            Promise<AccountSigninResponse> promise = new Promise<>();

            User user = User.getInstance();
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

    /**
     * Does the same work as SigninContinuation, but for the email sign-up response.
     */
    static final class SignupContinuation implements RepromiseFunction {
        final AccountSignupResponse response;

        SignupContinuation(AccountSignupResponse response) {
            super();
            this.response = response;
        }

        private Promise<AccountSignupResponse> toPromise() {
            Promise<AccountSignupResponse> promise = new Promise<>();

            User user = User.getInstance();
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

    /**
     * Passes the partial sign-up response through as it is, without touching the shared user.
     */
    static final class FacebookSignupContinuation implements RepromiseFunction {
        final AccountPartialSignupResponse response;

        FacebookSignupContinuation(AccountPartialSignupResponse response) {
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
}
