// Stand-in for com.greenhalolabs.facebooklogin.FacebookLoginActivity (the Facebook sign-in screen),
// which no registry serves. Plain stand-in: it talks to no one. It answers at once with RESULT_OK and
// extra_facebook_access_token set to the token named by the system property facebook.access.token,
// or, where none is set, with RESULT_CANCELED and extra_error_message.
package com.greenhalolabs.facebooklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class FacebookLoginActivity extends Activity {

    /**
     * Opens the sign-in screen for the caller, which hears back in onActivityResult with request
     * code 1001. The app id and permissions are accepted as the real screen takes them.
     */
    public static void a(Activity activity, String appId, ArrayList<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookLoginActivity.class), 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String token = System.getProperty("facebook.access.token");
        Intent result = new Intent();
        if (token != null && !token.isEmpty()) {
            result.putExtra("extra_facebook_access_token", token);
            setResult(RESULT_OK, result);
        } else {
            result.putExtra("extra_error_message", "no Facebook access token is set (facebook.access.token)");
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
