/*
 * Creates an account from a name, email and password, gated by a terms-of-use switch, either by
 * typing everything in or after a Facebook login has prefilled name and email. onCreate picks one
 * of two layouts from the "facebookSignup" extra, binds the views and fills name and email from
 * extras. emailSignup validates the form and calls signup, which on success opens the main or
 * tutorial screen and broadcasts ACTION_LOGIN. facebookSignup hands the app id and permission list
 * to FacebookLoginActivity. onActivityResult turns a returned access token into a partial signup
 * and relaunches this screen in Facebook mode. Both flows show the server's message when an HTTP
 * error body yields one, and a connection error toast otherwise.
 */
package com.eltavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.api.AccountAPI;
import com.eltavik.database.PreferenceDatabase;
import com.eltavik.model.api.AccountPartialSignupResponse;
import com.eltavik.model.api.AccountSignupResponse;
import com.eltavik.tutorial.TutorialActivity;
import com.eltavik.utils.HttpError;
import com.eltavik.widget.DialogTermBox;
import com.greenhalolabs.facebooklogin.FacebookLoginActivity;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.IOException;
import java.util.ArrayList;

public class SignupActivity extends Activity {
    /**
     * The view fields are assigned when ButterKnife.bind runs in onCreate and are null before
     * that.
     */
    @Bind(R.id.name_edit_text)
    EditText nameEditText;
    @Bind(R.id.email_edit_text)
    EditText mailEditText;
    @Bind(R.id.password_edit_text)
    EditText passwordEditText;
    @Bind(R.id.term_of_use_switch)
    SwitchButton termOfUseSwitch;
    @Bind(R.id.term_of_use_text)
    TextView termOfUseText;
    @Bind(R.id.confirm_signup_button)
    TextView confirmButton;

    /**
     * Holds the intent that started this screen; it is only read in onCreate.
     */
    Intent launchIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchIntent = getIntent();

        // The "facebookSignup" extra is true only when onActivityResult relaunches this screen
        // after a token exchange; if it is missing, the default false selects the plain layout.
        setContentView(launchIntent.getBooleanExtra("facebookSignup", false) ? R.layout.signup_fb_activity_layout : R.layout.signup_activity_layout);

        // This must follow setContentView because binding looks views up in the content just set,
        // and every required id must exist in whichever layout was chosen.
        ButterKnife.bind(this);

        Intent intent = getIntent();

        // The movement method makes links in the HTML-rendered terms text respond to taps; without
        // it they would display but not react.
        termOfUseText.setMovementMethod(LinkMovementMethod.getInstance());
        termOfUseText.setText(Html.fromHtml(getResources().getString(R.string.term_of_use_text)));

        // If the prefill extras are absent, getStringExtra returns null and setText(null) leaves
        // the field empty.
        nameEditText.setText(intent.getStringExtra("prefilledName"));
        mailEditText.setText(intent.getStringExtra("prefilledEmail"));

        // In Facebook mode the name and email arrive prefilled, so focus moves to the password,
        // the only field left to type.
        if (intent.getBooleanExtra("facebookSignup", false)) {
            passwordEditText.requestFocus();
        }
    }

    @OnClick(R.id.facebook_signup_button)
    public void facebookSignup() {
        // Proceed to login
        String appId = getResources().getString(R.string.facebook_app_id);
        // Only the "email" permission is requested.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("email");

        FacebookLoginActivity.a(this, appId, permissions);
    }

    @OnClick(R.id.confirm_signup_button)
    public void emailSignup() {
        // Checks run in a fixed order and stop at the first failure. For example, an empty name
        // together with an empty email shows only the empty-name toast. Input made only of spaces
        // passes, because isEmpty does not trim.
        final String name = nameEditText.getText().toString();
        final String email = mailEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        boolean termOfUse = termOfUseSwitch.isChecked();

        if (name.isEmpty()) {
            Toast.makeText(this, R.string.login_empty_name, Toast.LENGTH_LONG).show();
        }
        else if (email.isEmpty()) {
            Toast.makeText(this, R.string.login_empty_email, Toast.LENGTH_LONG).show();
        }
        else if (password.isEmpty()) {
            Toast.makeText(this, R.string.login_empty_password, Toast.LENGTH_LONG).show();
        }
        else if (!termOfUse) {
            // When the switch is off, signup is not refused. Instead a terms dialog is shown, and
            // only its yes button continues.
            final DialogTermBox dialog = new DialogTermBox(this);
            dialog.show();

            TextView yesButton = (TextView) dialog.findViewById(R.id.term_box_yes_button);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Signup uses the values captured when confirm was clicked, and the switch
                    // itself stays unchecked.
                    signup(name, email, password);
                    // Disabling the button blocks a second submission until a signup callback
                    // turns it back on.
                    confirmButton.setEnabled(false);
                    dialog.dismiss();
                }
            });
        }
        else {
            // Proceed to signup
            confirmButton.setEnabled(false);
            // The button is disabled before the request starts, so a repeat tap cannot start a
            // parallel signup.
            signup(name, email, password);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the three values to AccountAPI.signup and attaches separate success and failure
     * callbacks. The failure path posts its UI work through runOnUiThread.
     */
    public final void signup(final String name, final String email, final String password) {
        // Inside the anonymous callbacks "this" means the callback, so the activity is captured
        // here under its own name.
        final SignupActivity activity = this;

        AccountAPI.signup(name, email, password)
                .then(new PromiseAction() {
                    @Override
                    public void call(Object o) {
                        confirmButton.setEnabled(true);

                        // The stored tutorial flag decides the next screen: if it is done,
                        // MainActivity opens; otherwise TutorialActivity.
                        Intent intent = PreferenceDatabase.getInstance(activity).isTutorialDone() ? new Intent(activity, MainActivity.class) : new Intent(activity, TutorialActivity.class);
                        startActivity(intent);
                        finish();

                        // SplashScreenActivity's loginReceiver listens for this action and
                        // finishes itself, so the splash screen does not remain behind the new
                        // screen.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOGIN"));
                    }
                })
                .fail(new PromiseAction() {
                    @Override
                    public void call(Object o) {
                        // The failure value is cast to Exception; only an HttpError carries a
                        // response body worth parsing.
                        Exception e = (Exception) o;

                        String message = null;

                        if (e instanceof HttpError) {
                            try {
                                // Reading the body can throw IOException, which leaves message
                                // null. For example, a timeout that is not an HttpError also
                                // leaves it null, and both cases show connection_error.
                                String body = ((HttpError) e).responseBody.string();
                                AccountSignupResponse signupResponse = new AccountSignupResponse(body);
                                message = signupResponse.message;
                            }
                            catch (IOException ignored) {}
                        }

                        final String underlyingMessage = message;

                        // Toasts and the button's enabled state are UI work, so they run on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (underlyingMessage == null) {
                                    Toast.makeText(activity, R.string.connection_error, Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(activity, underlyingMessage, Toast.LENGTH_SHORT).show();
                                }

                                // Re-enabling the button lets the user correct the form and submit
                                // again.
                                confirmButton.setEnabled(true);
                            }
                        });
                    }
                });
    }

    /**
     * Only request code 1001 is handled; results for any other code are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // request code used when launching the Facebook login screen
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // The Facebook access token is read from the result intent under
                // "extra_facebook_access_token".
                final String token = intent.getStringExtra("extra_facebook_access_token");
                final SignupActivity activity = this;

                // The success value is cast to AccountPartialSignupResponse to get the profile
                // name and email used for prefilling.
                AccountAPI.signupWithFacebook(token)
                        .then(new PromiseAction() {
                            @Override
                            public void call(Object o) {
                                AccountPartialSignupResponse response = (AccountPartialSignupResponse) o;

                                // Starts a new instance of this activity in Facebook mode. The
                                // current instance is not finished, so it stays beneath the new
                                // one.
                                Intent signupIntent = new Intent(activity, SignupActivity.class);
                                signupIntent.putExtra("facebookSignup", true);
                                signupIntent.putExtra("prefilledName", response.profileName);
                                signupIntent.putExtra("prefilledEmail", response.email);

                                startActivity(signupIntent);
                            }
                        })
                        .fail(new PromiseAction() {
                            @Override
                            public void call(Object o) {
                                Exception e = (Exception) o;

                                String message = null;

                                if (e instanceof HttpError) {
                                    try {
                                        String body = ((HttpError) e).responseBody.string();
                                        // Error bodies here are parsed as
                                        // AccountPartialSignupResponse, unlike in signup, which
                                        // uses AccountSignupResponse.
                                        AccountPartialSignupResponse loginResponse = new AccountPartialSignupResponse(body);
                                        message = loginResponse.message;
                                    }
                                    catch (IOException ignored) {}
                                }

                                final String underlyingMessage = message;

                                // No button was disabled in this flow, so the UI task only shows
                                // the message.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (underlyingMessage == null) {
                                            Toast.makeText(activity, R.string.connection_error, Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            Toast.makeText(activity, underlyingMessage, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
            }
            else {
                // We have and error
                Toast.makeText(this, getResources().getString(R.string.generic_error_intro) + " " + intent.getStringExtra("extra_error_message"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
