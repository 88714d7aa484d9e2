package com.eltavik.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltavik.model.ChunkList;
import com.eltavik.model.Track;
import com.eltavik.model.Video;
import com.eltavik.service.player.PlayListHistoryManager;
import com.eltavik.service.player.PlayListService;
import com.eltavik.service.player.Player;
import com.eltavik.service.player.PlayerState;
import com.eltavik.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Issue 9's rules: PlayListService's order, played round and position caching; PlayListHistoryManager. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    @Before
    public void reset() {
        Host.reset();
    }

    /** Tracks the server knows no playback for: playing one only fails its chunk load. */
    private static PlayListService serviceWith(String... uuids) {
        // Built directly, not through Host: no screens, and playing only starts a chunk load.
        PlayListService service = new PlayListService();
        for (String uuid : uuids) {
            Track track = new Track(uuid);
            track.chunks = new ChunkList(uuid);
            service.enqueue(track);
        }
        return service;
    }

    private static String current(PlayListService service) {
        return service.currentTrack == null ? null : service.currentTrack.uuid;
    }

    @Test
    public void nextInListAndHistoryOrderWithThePlayedRound() {
        PlayListService list = serviceWith("a", "b", "c");
        List<String> order = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            list.playNext();
            order.add(current(list));
        }
        assertEquals(Arrays.asList("a", "b", "c", "c"), order); // no next after the last
        list.playTrack(new Track("z")); // not queued: ignored
        assertEquals("c", current(list));
        list.currentTrack = new Track("gone");
        list.playNext(); // a current track no longer queued: from the top
        assertEquals("a", current(list));

        PlayListService shuffle = serviceWith("a", "b", "c");
        shuffle.setHistoryMode(true);
        List<Track> round = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shuffle.playNext();
            round.add(shuffle.currentTrack);
            // played grows with each draw, and the third of three empties it for a new round.
            assertEquals(i == 2 ? 0 : i + 1, shuffle.history.played.size()); // a full round empties it
        }
        // A round draws each of the three tracks once.
        assertEquals(3, new HashSet<>(round).size());
        assertEquals(round, shuffle.history.tracks);
        shuffle.playNext(); // a new round: any but the current one, moved to the end of the history
        Track again = shuffle.currentTrack;
        assertNotEquals(round.get(2), again);
        assertEquals(again, shuffle.history.tracks.get(2));
        assertEquals(Arrays.asList(again), shuffle.history.played);
        // Run the tasks the plays posted, such as the failed chunk loads, before the test ends.
        Host.idle();
    }

    @Test
    public void historyManagerStepsBackAndForthAndDrawsEachOncePerRound() {
        PlayListHistoryManager<String> history = new PlayListHistoryManager<>();
        history.playlist = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        // An empty history has nothing before it.
        assertNull(history.getPrevious(null));
        String first = history.getNext(null);
        // getNext only draws; marking the track played is the caller's step, done here by hand.
        history.played.add(first);
        String second = history.getNext(first);
        history.played.add(second);
        assertNotEquals(first, second);
        assertEquals(Arrays.asList(first, second), history.tracks);
        assertEquals(first, history.getPrevious(second));
        assertNull(history.getPrevious(first));
        // A null current means "after the end": the last entry in the history.
        assertEquals(second, history.getPrevious(null));
        assertEquals(second, history.getNext(first)); // forward again through the history, no draw
        assertEquals(2, history.tracks.size());
        history.playlist.remove(second); // a removed track is not stepped to: a new one is drawn
        String third = history.getNext(first);
        assertTrue(third, !third.equals(second) && !third.equals(first));
        // With every remaining track marked played, no draw is possible.
        history.played.addAll(history.playlist);
        assertNull(history.getNext(third)); // nothing left in this round
    }

    @Test
    public void releaseKeepsThePositionSeeksWhileReleasedAndResetsAfterTheLastTrack() throws InterruptedException {
        Host h = Host.start();
        try {
            PlayListService service = h.service();
            Track track = new Track("trk-lowtide-5"); // 8.5 s
            Host.await(track.load());
            service.enqueue(track);
            service.playTrack(track);
            Host.waitFor(() -> service.state.isActive() && service.getCurrentPosition() > 0);
            assertEquals(8500, service.getDuration()); // read while playing (as the screens poll it), then cached
            service.release();
            assertNull(service.player);
            assertEquals(PlayerState.STATE_PAUSED, service.state.state);
            long kept = service.getCurrentPosition();
            h.waitMs(200);
            assertEquals(kept, service.getCurrentPosition());
            assertEquals(8500, service.getDuration());
            // In video mode the track's cached position and duration are not returned.
            service.video = new Video("v"); // video mode keeps its own position and duration
            assertEquals(0, service.getCurrentPosition());
            assertEquals(0, service.getDuration());
            service.video = null;

            // A seek while released only moves the kept position; preparePlayer resumes there, 300
            // ms before the 8.5 s end.
            service.seekTo(8200);
            assertEquals(8200, service.getCurrentPosition());
            service.preparePlayer();
            Host.waitFor(() -> service.state.isActive() && service.getCurrentPosition() >= 8200);
            // With no track after it in the queue, the end clears the current track.
            Host.waitFor(() -> service.currentTrack == null); // the end of the last track resets
            assertNull(service.player);
            assertEquals(PlayerState.STATE_ENDED, service.state.state);
            assertEquals(0, service.getCurrentPosition());

            Track next = new Track("trk-lowtide-4");
            Host.await(next.load());
            service.enqueue(next);
            // trk-lowtide-5 is played again and left partway, so the next play shows the kept
            // position is not reused.
            service.playTrack(track);
            Host.waitFor(() -> service.state.isActive() && service.getCurrentPosition() > 1000);
            service.release();
            service.playTrack(next); // another track after a release starts at its beginning
            Host.waitFor(() -> service.player != null && service.state.isActive());
            assertTrue(service.getCurrentPosition() < 500);
            Host.waitFor(() -> service.getCurrentPosition() > 0);

            Player player = service.player;
            h.stop(); // the service is destroyed: its player stops
            long last = player.getCurrentPosition();
            Thread.sleep(300);
            assertEquals(last, player.getCurrentPosition());
            // Already stopped above; clearing h keeps finally from stopping it twice.
            h = null;
        } finally {
            if (h != null) {
                h.stop();
            }
        }
    }
}
