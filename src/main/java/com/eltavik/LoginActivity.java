package com.eltavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.api.AccountAPI;
import com.eltavik.database.PreferenceDatabase;
import com.eltavik.model.api.AccountSigninResponse;
import com.eltavik.tutorial.TutorialActivity;
import com.eltavik.utils.HttpError;
import com.greenhalolabs.facebooklogin.FacebookLoginActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Signs an existing account in, by email and password or with Facebook. On success it goes on as
 * the signup does: the tutorial while it is not done, else the main screen, then ACTION_LOGIN. On
 * failure it shows the server's message, or a generic connection error, and stays open.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    EditText mailEditText;
    EditText passwordEditText;
    TextView loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);

        mailEditText = (EditText) findViewById(R.id.email_edit_text);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        loginButton = (TextView) findViewById(R.id.login_button);

        loginButton.setOnClickListener(this);
        findViewById(R.id.facebook_signup_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:
                emailSignin();
                break;
            case R.id.facebook_signup_button:
                facebookSignin();
                break;
        }
    }

    public void facebookSignin() {
        String appId = getResources().getString(R.string.facebook_app_id);
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("email");

        // The result comes back through onActivityResult with request code 1001.
        FacebookLoginActivity.a(this, appId, permissions);
    }

    public void emailSignin() {
        String email = mailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // Each check shows a toast and sends nothing. The email is checked first, so with both
        // fields empty only the email toast appears.
        if (email.isEmpty()) {
            Toast.makeText(this, R.string.login_empty_email, Toast.LENGTH_LONG).show();
        }
        else if (password.isEmpty()) {
            Toast.makeText(this, R.string.login_empty_password, Toast.LENGTH_LONG).show();
        }
        else {
            // The button stays disabled while the request is in flight.
            loginButton.setEnabled(false);
            signin(AccountAPI.signinWithEmail(email, password));
        }
    }

    /**
     * Waits for a sign-in request. AccountAPI has filled in the shared User by the time it
     * succeeds; on failure the server's message, or a generic connection error, is shown and the
     * button re-enabled.
     */
    public final void signin(Promise<AccountSigninResponse> request) {
        // Kept in a local because inside the anonymous PromiseAction classes `this` is the action,
        // not the activity.
        final LoginActivity activity = this;

        request
                .then(new PromiseAction() {
                    @Override
                    public void call(Object o) {
                        loginButton.setEnabled(true);

                        // The user sees the tutorial until the preference marks it done, and
                        // MainActivity after that.
                        Intent intent = PreferenceDatabase.getInstance(activity).isTutorialDone() ? new Intent(activity, MainActivity.class) : new Intent(activity, TutorialActivity.class);
                        startActivity(intent);
                        // Finishing right after startActivity keeps the login screen out of the
                        // back stack.
                        finish();

                        // ACTION_LOGIN lets SplashScreenActivity, which is still in the back
                        // stack, finish itself too.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOGIN"));
                    }
                })
                .fail(new PromiseAction() {
                    @Override
                    public void call(Object o) {
                        // Rejection reasons are expected to be Exceptions. Http rejects only with
                        // an IOException or an HttpError.
                        Exception e = (Exception) o;

                        String message = null;

                        // A wrong password or an unknown account comes back as an HttpError whose
                        // body carries the server's message.
                        if (e instanceof HttpError) {
                            try {
                                // Reads the whole body. If it cannot be read, message stays null
                                // and the generic connection error shows instead.
                                String body = ((HttpError) e).responseBody.string();
                                AccountSigninResponse signinResponse = new AccountSigninResponse(body);
                                message = signinResponse.message;
                            }
                            catch (IOException ignored) {}
                        }

                        // Copied into a final local so the Runnable below can capture it.
                        final String underlyingMessage = message;

                        // Toasts and button state change on the UI thread. runOnUiThread runs the
                        // Runnable at once when already on that thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This covers both a failure that is not an HttpError and an
                                // HttpError whose body could not be read.
                                if (underlyingMessage == null) {
                                    Toast.makeText(activity, R.string.connection_error, Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(activity, underlyingMessage, Toast.LENGTH_SHORT).show();
                                }

                                loginButton.setEnabled(true);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // request code used when launching the Facebook login screen
        if (requestCode == 1001) {
            // On RESULT_OK the token comes in "extra_facebook_access_token". The button is
            // disabled while signing in, as in emailSignin.
            if (resultCode == Activity.RESULT_OK) {
                loginButton.setEnabled(false);
                signin(AccountAPI.signinWithFacebook(intent.getStringExtra("extra_facebook_access_token")));
            }
            else {
                // Every result other than RESULT_OK, a cancel included, shows this toast with the
                // extra's message.
                Toast.makeText(this, getResources().getString(R.string.generic_error_intro) + " " + intent.getStringExtra("extra_error_message"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
