/*
 * Exercises the model JSON cache that a model load reads before going to the server. Each load's
 * requests are compared with the stub server's log, so an empty log shows the answer came from the
 * cache. Reflection reaches the private memoryCache so memory can be emptied alone and the disk
 * layer read. One test runs its own HttpServer to serve an answer that does not parse, points
 * Host.URL_PROPERTY at it, and restores the property afterwards.
 */
package com.eltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.LruCache;

import com.darylteo.rx.promises.java.Promise;
import com.eltavik.cache.Cache;
import com.eltavik.model.Album;
import com.eltavik.model.Profile;
import com.eltavik.model.Track;
import com.eltavik.server.StubServer;
import com.eltavik.start.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/** J13: the model JSON cache (memory, then disk) that Model.loadRequest reads before HTTP. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    @Before
    public void reset() {
        Host.reset();
    }

    /** The memory part, cleared alone to reach the disk part. */
    @SuppressWarnings("unchecked")
    private static LruCache<String, String> memory() throws Exception {
        // Reads the static field memoryCache by reflection; renaming that field in Cache makes
        // these tests fail with NoSuchFieldException.
        java.lang.reflect.Field field = Cache.class.getDeclaredField("memoryCache");
        field.setAccessible(true);
        return (LruCache<String, String>) field.get(null);
    }

    /**
     * Loads a fresh Profile on each call and asserts the exact requests it caused. takeLog must
     * consume the log, because the second call expects no entries after the first one logged a
     * GET.
     */
    private static String loadedName(StubServer server, List<String> requests) {
        Profile profile = new Profile("prf-coral");
        Host.await(profile.load());
        assertEquals(requests, server.takeLog());
        return profile.name;
    }

    @Test
    public void profileLoadedAgainComesFromMemoryThenDisk() throws Exception {
        StubServer server = Host.server();
        List<String> none = Collections.emptyList();
        // The first load reaches the server once.
        assertEquals("Coral Static", loadedName(server, Arrays.asList("GET /profile/prf-coral/ -> 200")));
        // The second load logs nothing, so it was answered from memory.
        assertEquals("Coral Static", loadedName(server, none));
        // With only memory emptied, the third load can only come from the disk layer.
        memory().evictAll();
        assertEquals("Coral Static", loadedName(server, none));
    }

    /** An answer that does not parse is neither cached nor taken as loaded: the next load asks again. */
    @Test
    public void brokenAnswerIsNotCachedAndTheNextLoadAsksAgain() throws Exception {
        // The handler hands out answers in order: HTML first, then valid profile JSON.
        Deque<String> answers = new ArrayDeque<>(Arrays.asList("<html>busy</html>", "{\"profile_uuid\":\"prf-x\","
                + "\"metadata\":{\"basicinfos\":{\"name\":\"X\"}},\"urls\":{}}"));
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answers.remove().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The previous URL is kept so that the finally block can restore it for later tests even
        // when an assertion fails.
        String url = System.getProperty(Host.URL_PROPERTY);
        System.setProperty(Host.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            Profile profile = new Profile("prf-x");
            Promise<Void> first = profile.load();
            // waitFor is used instead of await because this first load is expected to reject.
            Host.waitFor(() -> !first.isPending());
            assertTrue(first.isRejected());
            Host.await(profile.load());
            assertEquals("X", profile.name);
            // Both answers were taken, so the second load asked the server again rather than
            // reusing the broken one.
            assertTrue(answers.isEmpty());
        } finally {
            System.setProperty(Host.URL_PROPERTY, url);
            server.stop(0);
        }
    }

    @Test
    public void lookupNullValuesAndClear() throws Exception {
        // The key is "profile-" followed by the lowercased uuid: "AB1" gives "profile-ab1".
        assertEquals("profile-ab1", new Profile("AB1").getCacheKey());
        Cache.putJson("k", "{\"a\":1}");
        // A null value does not wipe the earlier value; the read of k below still finds it on
        // disk.
        Cache.putJson("k", null);
        // A null stored under a new key leaves nothing readable, so getJson("n") returns null.
        Cache.putJson("n", null);
        memory().evictAll();
        assertEquals("{\"a\":1}", Cache.getJson("k")); // from disk, copied back to memory
        assertEquals("{\"a\":1}", memory().get("k"));
        assertNull(Cache.getJson("n"));

        // clear empties both layers; the write and disk read of k2 that follow check that the
        // cache still accepts entries afterwards.
        Cache.clear();
        assertNull(Cache.getJson("k"));
        Cache.putJson("k2", "v"); // the disk part is open again
        memory().evictAll();
        assertEquals("v", Cache.getJson("k2"));
    }

    @Test
    public void albumTracksLoadFromTheAlbumsRequest() {
        StubServer server = Host.server();
        Host.await(new Album("alb-lowtide").load());
        // Drops the album's own request so that only the track load is checked below.
        server.takeLog();
        Track track = new Track("trk-lowtide-3");
        Host.await(track.load());
        // Loading the album left the track's data in the cache, so the track load sends no
        // request.
        assertEquals(Collections.emptyList(), server.takeLog());
        assertEquals("Salt on the Window", track.getTitle());
        // A delta of 0 requires exactly 241.2.
        assertEquals(241.2, track.duration, 0);
    }
}
