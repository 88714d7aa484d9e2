package com.eltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.LruCache;

import com.eltavik.cache.Cache;
import com.eltavik.model.Album;
import com.eltavik.model.Profile;
import com.eltavik.model.Track;
import com.eltavik.server.StubServer;
import com.eltavik.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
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
        java.lang.reflect.Field field = Cache.class.getDeclaredField("memoryCache");
        field.setAccessible(true);
        return (LruCache<String, String>) field.get(null);
    }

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
        assertEquals("Coral Static", loadedName(server, Arrays.asList("GET /profile/prf-coral/ -> 200")));
        assertEquals("Coral Static", loadedName(server, none));
        memory().evictAll();
        assertEquals("Coral Static", loadedName(server, none));
    }

    @Test
    public void lookupNullValuesAndClear() throws Exception {
        assertEquals("profile-ab1", new Profile("AB1").getCacheKey());
        Cache.putJson("k", "{\"a\":1}");
        Cache.putJson("k", null);
        Cache.putJson("n", null);
        memory().evictAll();
        assertEquals("{\"a\":1}", Cache.getJson("k")); // from disk, copied back to memory
        assertEquals("{\"a\":1}", memory().get("k"));
        assertNull(Cache.getJson("n"));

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
        server.takeLog();
        Track track = new Track("trk-lowtide-3");
        Host.await(track.load());
        assertEquals(Collections.emptyList(), server.takeLog());
        assertEquals("Salt on the Window", track.getTitle());
        assertEquals(241.2, track.duration, 0);
    }
}
