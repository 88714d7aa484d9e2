package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.eltavik.model.api.AccountPartialSignupResponse;
import com.eltavik.model.api.AccountSigninResponse;
import com.eltavik.model.api.AccountSignupResponse;
import com.eltavik.model.api.EmptyResponse;
import com.eltavik.utils.Http$METHOD;
import com.eltavik.utils.HttpRequest;

import java.util.HashMap;

public class AccountAPI {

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
    
    private static Promise<AccountSigninResponse> postSignin(HashMap<String, String> data) {
        // Sign-in by email and by Facebook share this request; only the form fields differ.
        HttpRequest request = new HttpRequest(Http$METHOD.POST, "account/signin/", data);
        AccountSigninResponse response = new AccountSigninResponse(request);
        
        // Once the response has loaded, the continuation copies the returned user into the shared
        // User and resolves with the response.
        return response.load().then(new AccountAPI$1(response));
    }

    public static Promise<AccountSignupResponse> signup(String name, String email, String password) {
        HashMap<String, String> data = new HashMap<>();
        data.put("profile_name", name);
        data.put("email", email);
        data.put("password", password);
        // The signup form needs the terms flag, so it is always sent as "on".
        data.put("agree_terms", "on");
        HttpRequest request = new HttpRequest(Http$METHOD.POST, "account/signup/", data);
        AccountSignupResponse response = new AccountSignupResponse(request);

        // As with sign-in, a successful signup fills in the shared User before the caller sees the
        // response.
        return response.load().then(new AccountAPI$2(response));
    }

    public static Promise<AccountPartialSignupResponse> signupWithFacebook(String token) {
        HashMap<String, String> data = new HashMap<>();
        data.put("facebook_access_token", token);
        HttpRequest request = new HttpRequest(Http$METHOD.POST, "account/signup/facebook/", data);
        AccountPartialSignupResponse response = new AccountPartialSignupResponse(request);
        
        // Unlike the other sign-in and signup calls, this continuation leaves the shared User
        // untouched and only passes the partial response on.
        return response.load().then(new AccountAPI$3(response));
    }

    public static Promise<Void> signOut() {
        // Sign-out posts no form data and resolves with no value.
        HttpRequest request = new HttpRequest(Http$METHOD.POST, "account/signout/", null);
        return new EmptyResponse(request).load();
    }

}
