/*
 * Checks PreferenceDatabase against the raw "settings" SharedPreferences file. A flag written
 * straight into the file is seen by isTutorialDone. A page stored with setNewsfeedLastPage lands
 * under the "newsfeedLastPage" key and reads back the same until null is stored.
 */
package com.eltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eltavik.database.PreferenceDatabase;
import com.eltavik.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 5's rules: the tutorial flag and the stored newsfeed page, in the "settings" file. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceDatabaseTest {
    @Test
    public void tutorialFlagAndNewsfeedPage() {
        Host.reset(); // the singleton would keep an earlier test's preferences
        Context context = RuntimeEnvironment.getApplication();
        PreferenceDatabase db = PreferenceDatabase.getInstance(context);

        assertFalse(db.isTutorialDone());
        // commit writes synchronously, so the very next read through the database already sees
        // true.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("tutorialDone", true).commit();
        assertTrue(db.isTutorialDone());

        assertNull(db.getNewsfeedLastPage());
        db.setNewsfeedLastPage("1700050400");
        assertEquals("1700050400", context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("newsfeedLastPage", null));
        assertEquals("1700050400", db.getNewsfeedLastPage());
        // Storing null must make the getter return null again, the same as a page never written.
        db.setNewsfeedLastPage(null);
        assertNull(db.getNewsfeedLastPage());
    }
}
