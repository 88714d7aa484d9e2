/*
 * Checks how an inspirations page becomes media items and a paging cursor, and which URL
 * saveInspiration posts to for each model type. The importer test reuses NewsRulesTest's JSON
 * builders and tags each item with a sort_value. The save test signs up a new account on the stub
 * server and reads its request log.
 */
package com.eltavik;

import static com.eltavik.NewsRulesTest.media;
import static com.eltavik.NewsRulesTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltavik.api.AccountAPI;
import com.eltavik.api.InspirationsAPI;
import com.eltavik.api.InspirationsAPI$InspirationException;
import com.eltavik.model.Album;
import com.eltavik.model.Image;
import com.eltavik.model.Playlist;
import com.eltavik.model.Profile;
import com.eltavik.model.User;
import com.eltavik.model.api.InspirationsResponse;
import com.eltavik.model.api.MessageResponse;
import com.eltavik.model.api.importer.InspirationsResponseImporter;
import com.eltavik.server.StubServer;
import com.eltavik.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Issue 7's rules: InspirationsResponseImporter and InspirationsAPI.saveInspiration's path. */
@RunWith(RobolectricTestRunner.class)
public class InspirationsRulesTest {
    @Before
    public void reset() {
        Host.reset();
    }

    /**
     * Inserts sort_value before the last closing brace; the $ anchor makes only the outermost
     * object get it, and then the quotes are swapped.
     */
    private static String item(String sort, String json) {
        return json.replaceFirst("}$", ",'sort_value':'" + sort + "'}").replace('\'', '"');
    }

    @Test
    public void importerMapsItemsToMedia() {
        InspirationsResponse r = new InspirationsResponse(null);
        new InspirationsResponseImporter().fromJson("[" + String.join(",",
                item("9", media("image", "i1", "Kite", "")),
                item("8", track("t1", "a")),
                item("7", track("t2", "a")),
                item("6", "{'model':'profile','profile_uuid':'p'}"),
                item("5", media("image", "i1", "Kite", "")),
                item("4", media("ebook", "e", "E", ""))) + "]").update(r);
        // Six items give two: image i1 once, with its second copy dropped, and tracks t1 and t2
        // folded into their album a. The profile and the ebook are dropped.
        assertEquals(2, r.items.size());
        assertEquals("i1", r.items.get(0).uuid);
        assertEquals("a", r.items.get(1).uuid);
        assertEquals("Album a", ((Album) r.items.get(1)).getTitle());
        // The cursor is the last item's sort value, "4", even though that item was dropped.
        assertEquals("4", r.nextCursor);

        InspirationsResponse empty = new InspirationsResponse(null);
        // An empty page gives no items and leaves the cursor null.
        new InspirationsResponseImporter().fromJson("[]").update(empty);
        assertTrue(empty.items.isEmpty());
        assertNull(empty.nextCursor); // the selection stops paging
    }

    @Test
    public void saveTakesTheModelsTypePath() {
        StubServer server = Host.server();
        // Uses a unique email for each run; the signup's own request is removed from the log next.
        Host.await(AccountAPI.signup("Saver", "s" + System.nanoTime() + "@example.org", "pw"));
        server.takeLog(); // the signup
        MessageResponse saved = Host.await(InspirationsAPI.saveInspiration(new Playlist("pl-evening")));
        assertTrue(saved.success);
        Host.await(InspirationsAPI.saveInspiration(new Image("img-kite")));
        Host.await(InspirationsAPI.saveInspiration(new Profile("prf-coral")));
        // Each save posts to /inspirations/<type>/<uuid>/, where an Image maps to "media".
        assertEquals(Arrays.asList("POST /inspirations/playlist/pl-evening/ -> 200",
                "POST /inspirations/media/img-kite/ -> 200", "POST /inspirations/profile/prf-coral/ -> 200"),
                server.takeLog());

        try {
            // The await is expected to fail, with the test's AssertionError carrying
            // InspirationException as its cause.
            Host.await(InspirationsAPI.saveInspiration(User.getInstance()));
            // Reached only if the save succeeded; this exception is not caught by the
            // AssertionError handler, so the test fails.
            throw new IllegalStateException("saved a User");
        } catch (AssertionError e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof InspirationsAPI$InspirationException);
        }
        Host.idle();
        // The refused save sent no request.
        assertEquals(Collections.emptyList(), server.takeLog());
    }
}
