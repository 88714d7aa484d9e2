/*
 * Robolectric tests that drive the account screens through Host. Each test resets and starts a
 * host, launches the splash, then taps and types by view id. Each then checks the requests the
 * host records, the toasts, dialogs and open activities, and the shared User. The Facebook token
 * is chosen through a system property, which is cleared after every test.
 */
package com.eltavik;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.eltavik.api.AccountAPI;
import com.eltavik.model.User;
import com.eltavik.start.Host;
import com.eltavik.tutorial.TutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;

/** Jobs J1-J4 (issue 4) from the splash, as a person taps through them, and the splash's failure branches. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String MILA = "mila@example.org";
    /**
     * System property whose value picks the token the Facebook login hands back. In j4 the tap
     * made with it cleared ends in a toast starting "An error occurred: ".
     */
    private static final String FB_TOKEN = "facebook.access.token";
    private Host h;

    @Before
    public void start() {
        // Reset runs before each start; j2 repeats the same stop, reset, start sequence before its
        // Facebook half.
        Host.reset();
        h = Host.start();
    }

    @After
    public void stop() {
        h.stop();
        System.clearProperty(FB_TOKEN);
    }

    private String text(String id) {
        return ((EditText) h.view(id)).getText().toString();
    }

    /** J1: no session, 403: the buttons show; signed in, a new splash opens the tutorial and ACTION_LOGIN closes both. */
    @Test
    public void j1SplashShowsTheButtonsThenRestoresTheSignedInUser() {
        h.launch();
        assertEquals(asList("GET /user/ -> 403"), h.newRequests());
        assertEquals(1, h.views("login_button").size());
        assertEquals(1, h.views("confirm_signup_button").size());

        // The second launch depends on this signin having finished, since it must find the session
        // where the first found none.
        Host.await(AccountAPI.signinWithEmail(MILA, "tidepool7"));
        h.launch();
        h.current(TutorialActivity.class);
        // A single open activity means no splash is left behind the tutorial.
        assertEquals(1, h.activities().size());
    }

    /** Any failure but a 403 (another status, a server that is down) shows the connection dialog and no buttons. */
    @Test
    public void splashShowsTheConnectionDialogForEveryOtherFailure() throws Exception {
        String url = System.getProperty(Host.URL_PROPERTY);
        int closed;
        // Binding port 0 gets a free port; closing the socket at once leaves a port where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try {
            // The first base is the real server under a "gone/" prefix, which answers 404; the
            // second base has no server behind it.
            for (String base : new String[] {url + "gone/", "http://127.0.0.1:" + closed + "/"}) {
                System.setProperty(Host.URL_PROPERTY, base);
                h.launch();
                assertEquals(base, 1, h.dialogs().size());
                assertTrue(base, h.texts().contains("Connection error, please try again."));
                assertTrue(base, h.views("login_button").isEmpty());
                h.back();
                h.back();
            }
            // Only the 404 base reached the server; the closed port adds no recorded request.
            assertEquals(asList("GET /gone/user/ -> 404"), h.newRequests());
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests pointed at
            // the wrong base URL.
            System.setProperty(Host.URL_PROPERTY, url);
        }
    }

    /** J2: a wrong password toasts the server's message and stays; the right one goes on; Facebook signs in too. */
    @Test
    public void j2LoginByEmailThenWithFacebook() {
        h.launch();
        h.tap("login_button");
        h.current(LoginActivity.class);
        h.type("email_edit_text", MILA);
        // A wrong password, so the first signin fails with the server's message.
        h.type("password_edit_text", "tidepool8");
        h.tap("login_button");
        assertEquals(asList("Wrong email or password."), h.newToasts());
        // Re-enabled after the failure, so the same screen can retry.
        assertTrue(h.view("login_button").isEnabled());
        h.type("password_edit_text", "tidepool7");
        h.tap("login_button");
        h.current(TutorialActivity.class);
        assertEquals(1, h.activities().size());
        assertEquals(MILA, User.getInstance().email);

        h.stop();
        Host.reset();
        h = Host.start();
        System.setProperty(FB_TOKEN, "fb-token-mila");
        h.launch();
        h.tap("login_button");
        // Drains the requests made so far, so the next check sees only the Facebook signin.
        h.newRequests();
        h.tap("facebook_signup_button");
        h.current(TutorialActivity.class);
        assertEquals(1, h.activities().size());
        assertEquals(asList("POST /account/signin/ -> 200"), h.newRequests());
        assertEquals(MILA, User.getInstance().email);
    }

    /** J3: each empty field toasts, the terms dialog's yes signs up, a taken email shows the server's message. */
    @Test
    public void j3EmailSignup() {
        h.launch();
        h.tap("confirm_signup_button");
        h.current(SignupActivity.class);
        // Each tap here leaves one more field filled, giving one toast per missing field in name,
        // email, password order.
        h.tap("confirm_signup_button");
        h.type("name_edit_text", "Tess Berg");
        h.tap("confirm_signup_button");
        h.type("email_edit_text", MILA);
        h.tap("confirm_signup_button");
        assertEquals(asList("Please enter your name.", "Please enter your email address.", "Please enter a password."),
                h.newToasts());

        h.type("password_edit_text", "seagrass3");
        h.tap("confirm_signup_button");
        // The signup tap opens the terms dialog; its yes button sends the request.
        h.tap("term_box_yes_button");
        assertEquals(asList("An account with this email already exists."), h.newToasts());
        // The terms dialog is gone and the button is usable again after the rejection.
        assertTrue(h.dialogs().isEmpty());
        assertTrue(h.view("confirm_signup_button").isEnabled());

        // nanoTime gives a fresh address each run, so this signup is not rejected as taken.
        String email = "tess" + System.nanoTime() + "@example.org";
        h.type("email_edit_text", email);
        h.tap("confirm_signup_button");
        h.tap("term_box_yes_button");
        h.current(TutorialActivity.class);
        assertEquals(1, h.activities().size());
        assertEquals(email, User.getInstance().email);
    }

    /** J4: a known token reopens the signup in Facebook mode, prefilled; a taken email or no token toasts. */
    @Test
    public void j4FacebookSignup() {
        h.launch();
        h.tap("confirm_signup_button");
        // A token with no account behind it leads to the signup in Facebook mode rather than a
        // signin.
        System.setProperty(FB_TOKEN, "fb-token-rosa");
        h.tap("facebook_signup_button");
        assertTrue(h.current(SignupActivity.class).getIntent().getBooleanExtra("facebookSignup", false));
        assertEquals("Rosa Feld", text("name_edit_text"));
        assertEquals("rosa@example.org", text("email_edit_text"));
        assertTrue(h.view("password_edit_text").isFocused());
        // In Facebook mode the Facebook button is hidden.
        assertTrue(h.views("facebook_signup_button").isEmpty());

        // Back leaves the Facebook-mode signup for the plain one underneath.
        h.back();
        System.setProperty(FB_TOKEN, "fb-token-mila");
        h.tap("facebook_signup_button");
        System.clearProperty(FB_TOKEN);
        h.tap("facebook_signup_button");
        List<String> toasts = h.newToasts();
        // One toast for the taken email, then one for the failed login with no token.
        assertEquals(2, toasts.size());
        assertEquals("An account already uses this email: please sign in.", toasts.get(0));
        assertTrue(toasts.get(1), toasts.get(1).startsWith("An error occurred: "));
        assertFalse(h.current(SignupActivity.class).getIntent().getBooleanExtra("facebookSignup", false));
        // Neither failure opens a new screen; the topmost is still the plain signup.
        assertEquals(2, h.activities().size());
    }
}
