/*
 * Launch screen that tries to restore the saved user and then routes on the result. onCreate
 * registers a local receiver for ACTION_LOGIN and starts User.load. On success, LogInPromiseAction
 * opens the main or tutorial screen and broadcasts ACTION_LOGIN. On failure, SignUpPromiseAction
 * decides: a 403 or a null error broadcasts ACTION_LOGOUT and reveals the register and login
 * buttons, while any other error shows the error dialog. Any ACTION_LOGIN broadcast, including the
 * one SignupActivity sends, finishes this screen.
 */
package com.eltavik;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.eltavik.database.PreferenceDatabase;
import com.eltavik.model.User;
import com.eltavik.tutorial.TutorialActivity;
import com.eltavik.utils.HttpError;
import com.eltavik.widget.DialogBox;

public class SplashScreenActivity extends Activity implements View.OnClickListener {

    @Bind(R.id.confirm_signup_button)
    Button registerButton;
    @Bind(R.id.login_button)
    Button loginButton;
    @Bind(R.id.splashscreen_subtitle)
    TextView subtitleText;
    @Bind(R.id.splashscreen_loader_container)
    RelativeLayout loaderContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity_layout);

        ButterKnife.bind(this);

        // The receiver is registered before the load starts so that a login from this screen or
        // from a screen it opens is caught; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("ACTION_LOGIN"));

        // Setup the error dialog which may pop up in case of connectivity failure.
        DialogBox box = new DialogBox(this, "", "");

        // The shared User instance is loaded; its promise decides which of the two actions below
        // runs.
        User user = User.getInstance();

        user.load()
                .then(new LogInPromiseAction())
                .fail(new SignUpPromiseAction(box));
    }

    /**
     * Finishing on ACTION_LOGIN removes the splash screen once any screen reports a completed
     * login.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate; otherwise LocalBroadcastManager
        // would keep referring to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    @Override
    public void onClick(View view) {
        // Any other view id leaves toStart null, so nothing starts. Starting login or signup does
        // not finish this screen; that waits for ACTION_LOGIN.
        Intent toStart = null;

        switch (view.getId()) {
            case R.id.login_button:
                toStart = new Intent(this, LoginActivity.class);
                break;
            case R.id.confirm_signup_button:
                toStart = new Intent(this, SignupActivity.class);
                break;
        }

        if (toStart != null) {
            startActivity(toStart);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class LogInPromiseAction implements PromiseAction {
        @Override
        public void call(Object data) {
            // The same routing as a successful signup: MainActivity if the tutorial is done,
            // TutorialActivity otherwise.
            Intent intent = PreferenceDatabase.getInstance(SplashScreenActivity.this).isTutorialDone() ? new Intent(SplashScreenActivity.this, MainActivity.class) : new Intent(SplashScreenActivity.this, TutorialActivity.class);
            startActivity(intent);
            finish();

            LocalBroadcastManager.getInstance(SplashScreenActivity.this).sendBroadcast(new Intent("ACTION_LOGIN"));
        }
    }

    private class SignUpPromiseAction implements PromiseAction {
        final DialogBox dialog;

        public SignUpPromiseAction(DialogBox dialog) {
            this.dialog = dialog;
        }

        @Override
        public void call(Object data) {
            // Decision table: a null error resets; an HttpError with status 403 resets; an
            // HttpError with status 500 or any other exception shows the dialog.
            Exception error = (Exception) data;

            boolean resetApp = false;

            // check if the failure is a HttpError
            if (error != null) {
                if ((error instanceof HttpError) && ((HttpError) error).statusCode == 403) {
                    // the authentication failed, so the user must re-login
                    resetApp = true;
                }
            }
            else {
                // the error is null, so no connectivity problem
                resetApp = true;
            }

            // if the status code is 403, then THE USER MUST RELOGIN
            if (resetApp) {
                // send the logout event to the local broadcast
                Intent logoutIntent = new Intent("ACTION_LOGOUT");
                // The logout event goes to other local receivers; this activity registers only for
                // ACTION_LOGIN.
                LocalBroadcastManager.getInstance(SplashScreenActivity.this).sendBroadcast(logoutIntent);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The subtitle fades out over 1000 ms while both buttons slide in over 700
                        // ms. Each button becomes visible right after its animation starts.
                        YoYo.with(Techniques.FadeOut).duration(1000).playOn(subtitleText);

                        // start the SignUp and Login buttons sliding in from below the screen
                        YoYo.with(Techniques.SlideInUp).duration(700).playOn(registerButton);
                        registerButton.setVisibility(View.VISIBLE);

                        YoYo.with(Techniques.SlideInUp).duration(700).playOn(loginButton);
                        loginButton.setVisibility(View.VISIBLE);

                        // set those Buttons listener
                        registerButton.setOnClickListener(SplashScreenActivity.this);
                        // Listeners are attached only on this reset path, so the buttons react to
                        // clicks only after they have been revealed.
                        loginButton.setOnClickListener(SplashScreenActivity.this);
                    }
                });
            }
            // any other failure is treated as a connection error
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the dialog created in onCreate, on the UI thread; the user stays
                        // on the splash screen with no buttons shown.
                        dialog.show();
                    }
                });
            }
        }
    }
}
