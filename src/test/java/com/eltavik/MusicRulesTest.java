/*
 * Covers PromisePool's settling rules, Playlist.loadTracks dropping tracks the server refuses, the
 * ChunkList and Playlist importers, and Time's formatting. The load tests run against the stub
 * server. One test seeds the cache with a track payload that fails to import, so the error reaches
 * loadTracks without any HTTP call.
 */
package com.eltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.darylteo.rx.promises.java.Promise;
import com.eltavik.cache.Cache;
import com.eltavik.model.ChunkList;
import com.eltavik.model.Playlist;
import com.eltavik.model.Track;
import com.eltavik.start.Host;
import com.eltavik.utils.HttpError;
import com.eltavik.utils.PromisePool;
import com.eltavik.utils.Time;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 9's rules: PromisePool, MusicList.loadTracks' 403/404 rule, ChunkListImporter, Time. */
@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {
    @Before
    public void reset() {
        Host.reset();
    }

    @Test
    public void poolSettlesWhenAllHaveAndKeepsTheFirstRejection() {
        // A pool that expects zero promises is fulfilled at once.
        assertTrue(new PromisePool(0).promise.isFulfilled());
        PromisePool ok = new PromisePool(2);
        Promise<Void> a = new Promise<>();
        Promise<String> b = new Promise<>();
        ok.add(a);
        ok.add(b);
        a.fulfill(null);
        // With one of two settled, the pool still waits for the expected count.
        assertTrue(ok.promise.isPending());
        b.fulfill("b");
        assertTrue(ok.promise.isFulfilled());

        PromisePool bad = new PromisePool(3);
        List<Promise<Void>> p = Arrays.asList(new Promise<Void>(), new Promise<Void>(), new Promise<Void>());
        p.forEach(bad::add);
        Exception first = new Exception("first");
        p.get(1).reject(first);
        p.get(2).reject(new Exception("second"));
        // Two rejections out of three do not settle the pool early.
        assertTrue(bad.promise.isPending());
        p.get(0).fulfill(null);
        // Once the last promise settles, the pool's reason is the rejection that came first in
        // time (index 1), not the later one.
        assertEquals(first, bad.promise.getReason());
    }

    private static List<String> uuids(List<Track> tracks) {
        List<String> out = new ArrayList<>();
        tracks.forEach(t -> out.add(t.uuid));
        return out;
    }

    @Test
    public void loadTracksDropsTracksAnswered403Or404AndFailsOnOtherErrors() {
        Playlist evening = new Playlist("pl-evening");
        Host.await(evening.load());
        // Before loadTracks the playlist lists five tracks.
        assertEquals(5, evening.tracks.size());
        Host.await(evening.loadTracks()); // trk-withdrawn answers 404
        // The 404 track is removed and the others keep their order.
        assertEquals(Arrays.asList("trk-sat-3", "trk-lowtide-1", "trk-sat-1", "trk-lowtide-2"), uuids(evening.tracks));
        assertEquals("Short Wave", evening.tracks.get(0).getTitle());
        Playlist night = new Playlist("pl-night");
        Host.await(night.load());
        Host.await(night.loadTracks()); // trk-region answers 403
        assertEquals(Arrays.asList("trk-lowtide-5", "trk-sat-3"), uuids(night.tracks));

        Playlist mix = new Playlist("mix");
        // a cached track whose import fails: an error other than 403/404 fails the whole load
        Cache.putJson(new Track("broken").getCacheKey(), "{\"media_uuid\":\"broken\",\"performer\":{\"profile_uuid\":\"x\"}}");
        // mix is never loaded; its tracks are set directly so loadTracks works on this list, with
        // the broken track first.
        mix.tracks = new ArrayList<>(Arrays.asList(new Track("broken"), new Track("trk-sat-2")));
        try {
            Host.await(mix.loadTracks());
            throw new IllegalStateException("loaded a broken track");
        } catch (AssertionError e) {
            // The cause must exist and must not be an HttpError, so the failure comes from the
            // import and not from a status code.
            assertTrue(String.valueOf(e.getCause()), e.getCause() != null && !(e.getCause() instanceof HttpError));
        }
    }

    @Test
    public void chunkListTakesTheFirstMp3HlsSource() {
        ChunkList chunks = new ChunkList("t");
        chunks.getImporter().fromJson(("{'play_uuid':'u','duration':12.0,'urls':["
                + "{'src':'http://h/a.mp3','codec':'mp3','type':'http'},{'src':'http://h/a.m3u8','codec':'aac','type':'hls'},"
                + "{'src':'http://h/b.m3u8','codec':'mp3','type':'hls'},{'src':'http://h/c.m3u8','codec':'mp3','type':'hls'}]}")
                .replace('\'', '"')).update(chunks);
        // The first source is mp3 over http and the second is hls with aac, so the third, the
        // first mp3 hls entry, wins over the matching fourth.
        assertEquals("http://h/b.m3u8", chunks.url);
        assertEquals(12.0, chunks.duration, 0);
        ChunkList none = new ChunkList("t");
        none.getImporter().fromJson("{\"urls\":[{\"src\":\"x\",\"codec\":\"aac\",\"type\":\"hls\"}]}").update(none);
        // With no mp3 hls source, url stays null.
        assertNull(none.url);
    }

    @Test
    public void playlistCoverFallsBackToItsPlainThumbnail() {
        Playlist playlist = new Playlist("p");
        playlist.getImporter().fromJson("{'playlist_uuid':'p','metadata':{'basicinfos':{'name':'P'}},'tracks':[],'thumbnail':'//h/c.png'}"
                .replace('\'', '"')).update(playlist);
        // Without a cover in the payload, coverUrl takes the thumbnail unchanged,
        // protocol-relative form included.
        assertEquals("//h/c.png", playlist.coverUrl);
    }

    @Test
    public void timeFormats() {
        // format takes milliseconds and drops the fraction: 83500 ms is 83.5 s, shown as 1:23.
        assertEquals("1:23", Time.format(83500));
        // 3723000 ms is 1 h 2 min 3 s, so an hours field appears.
        assertEquals("1:02:03", Time.format(3723000));
        assertEquals("0:00", Time.format(-5));
        // The same amount passed to formatDuration gives 1:24, so the half second is rounded up
        // there.
        assertEquals("1:24", Time.formatDuration(83500.0));
    }
}
