/*
 * Checks how account answers are parsed into responses and how signin and signup write into the
 * single shared User. The importer tests build responses straight from JSON text. The last test
 * goes through AccountAPI against the test host's server and then reads User.getInstance(), so
 * every test first runs Host.reset.
 */
package com.eltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltavik.api.AccountAPI;
import com.eltavik.model.User;
import com.eltavik.model.api.AccountSigninResponse;
import com.eltavik.model.api.AccountSignupResponse;
import com.eltavik.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 4's rules: the message importers and the shared User a signin or signup fills. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Runs before every test, so each one starts after Host.reset rather than after the previous
     * test's signin.
     */
    @Before
    public void reset() {
        Host.reset();
    }

    /**
     * Lets payloads be written with single quotes inside Java strings; every single quote becomes
     * a double quote, so no payload here may contain an apostrophe as text.
     */
    private static String json(String s) {
        return s.replace('\'', '"');
    }

    @Test
    public void baseMessageImporterReadsStatusAndPrefersErrorMessage() {
        AccountSigninResponse ok = new AccountSigninResponse(json("{'status':'success','message':'hi'}"));
        assertTrue(ok.success);
        assertEquals("hi", ok.message);
        // With both keys present, error_message wins over message, and status "error" makes
        // success false.
        AccountSigninResponse both = new AccountSigninResponse(
                json("{'status':'error','message':'plain','error_message':'Wrong email or password.'}"));
        assertFalse(both.success);
        assertEquals("Wrong email or password.", both.message);
        // Without a status key the response counts as not successful, and message is still read.
        AccountSigninResponse none = new AccountSigninResponse(json("{'message':'m'}"));
        assertFalse(none.success);
        assertEquals("m", none.message);
    }

    @Test
    public void signupImporterJoinsTheMessageList() {
        // A signup error message may be a list of [field, text] pairs; only the texts are kept,
        // joined by a newline in list order.
        AccountSignupResponse r = new AccountSignupResponse(json("{'status':'error','message':"
                + "[['email','Email taken.'],['password','Too short.']]}"));
        assertEquals("Email taken.\nToo short.", r.message);
        // A success answer without a message key leaves message null, not an empty string.
        assertNull(new AccountSignupResponse(json("{'status':'success'}")).message);
    }

    @Test
    public void signinAndSignupFillTheSharedUser() {
        // The reference is taken before the calls and read after them, so the checks show that
        // signin and signup fill this same instance in place.
        User user = User.getInstance();
        Host.await(AccountAPI.signinWithEmail("mila@example.org", "tidepool7"));
        assertEquals("mila@example.org", user.email);
        assertEquals("prf-mila", user.mainProfileUuid);
        assertTrue(user.uuid != null && user.isLoaded());

        // A nanoTime-based address keeps repeated signups from sharing an email.
        String email = "t" + System.nanoTime() + "@example.org";
        AccountSignupResponse r = Host.await(AccountAPI.signup("Tess", email, "pw"));
        assertEquals(email, user.email);
        // The User's main profile is set to the active profile uuid from the signup response.
        assertEquals(r.activeProfileUuid, user.mainProfileUuid);
        assertTrue(user.mainProfileUuid.startsWith("prf-"));
    }
}
