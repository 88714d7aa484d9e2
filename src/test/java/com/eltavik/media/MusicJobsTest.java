/*
 * Plays an album through the music screens and the PlayListService of a fresh Host, signed in
 * before each test. Tests open MainActivity on its selection view, tap views found by resource
 * name, then wait on the service's current track, state and position before checking rows and
 * controls. playingRow climbs from the single speaker icon to its MusicRow to name the playing
 * row. refreshLoops counts the player fragment's progress tasks pending in the main looper queue.
 */
package com.eltavik.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.MainActivity;
import com.eltavik.R;
import com.eltavik.api.AccountAPI;
import com.eltavik.model.Album;
import com.eltavik.model.Track;
import com.eltavik.service.player.PlayListService;
import com.eltavik.start.Host;
import com.eltavik.viewer.MusicRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** J9 (music list, rows, playing a row, the next at a track's end, shuffle) and J10 (nav bar and player). */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    private Host h;
    private PlayListService service;

    @Before
    public void setUp() {
        Host.reset();
        h = Host.start();
        // Taken once per test; the asserts read its public fields (currentTrack, state, player,
        // history, tracks) directly.
        service = h.service();
        Host.await(AccountAPI.signinWithEmail("mila@example.org", "tidepool7"));
    }

    @After
    public void tearDown() {
        h.stop();
    }

    private MainActivity launchMain() {
        // The SELECTION type is passed as an extra, and newRequests drains what the launch sent,
        // so later checks see only their own requests.
        h.launch(new Intent(h.application(), MainActivity.class).putExtra("type", MainActivity.ViewType.SELECTION));
        h.newRequests();
        return h.current(MainActivity.class);
    }

    private String text(String id, int n) {
        // n picks the n-th view with that id, counting from 0.
        return ((TextView) h.view(id, n)).getText().toString();
    }

    /** The title of the one row showing the speaker. */
    private String playingRow() {
        // Exactly one speaker must show; the loop then climbs parents until a MusicRow, and throws
        // if none encloses the speaker.
        assertEquals(1, h.views("playerSpeaker").size());
        View v = h.view("playerSpeaker");
        while (!(v instanceof MusicRow)) {
            v = (View) v.getParent();
        }
        return ((MusicRow) v).getTrack().title;
    }

    private void waitForTrack(String uuid) {
        // The position must be past 0, so the track has actually started playing, not merely been
        // chosen; settle then lets the screens catch up.
        Host.waitFor(() -> service.currentTrack != null && uuid.equals(service.currentTrack.uuid)
                && service.state.isActive() && service.getCurrentPosition() > 0);
        h.settle();
    }

    @Test
    public void j9AlbumRowsPlayATrackThenTheNextThenShuffle() {
        MainActivity main = launchMain();
        Album album = new Album("alb-lowtide");
        Host.await(album.load());
        main.onOpenMedia(album);
        // Five rows, one for each of the album's tracks, once they have been drawn.
        Host.waitFor(() -> h.views("mediaTitle").size() == 5);
        assertEquals("Low Tide Letters", text("playListTitle", 0));
        assertEquals("Nightjar Ensemble", text("playListAuthor", 0));
        // Rows 0, 1 and 4 are sampled: number, title and a minutes:seconds duration, e.g. 12 s
        // shows as 0:12.
        assertEquals(Arrays.asList("1", "Harbour Lights", "3:08", "2", "Interlude", "0:12", "5", "Last Bell", "0:09"),
                Arrays.asList(text("mediaNumber", 0), text("mediaTitle", 0), text("mediaDuration", 0), text("mediaNumber", 1),
                        text("mediaTitle", 1), text("mediaDuration", 1), text("mediaNumber", 4), text("mediaTitle", 4), text("mediaDuration", 4)));
        assertTrue(h.views("playerSpeaker").isEmpty());
        h.newRequests();

        // Tapping the second row plays it: the service asks for playback urls, then fetches that
        // track's HLS playlist.
        h.tap("mediaTitle", 1);
        waitForTrack("trk-lowtide-2");
        List<String> requests = h.newRequests();
        assertTrue(requests.toString(), requests.contains("POST /playback/urls/ -> 200") && requests.contains("GET /hls/trk-lowtide-2.m3u8 -> 200"));
        // The whole album is queued, not just the tapped track.
        assertEquals(5, service.tracks.size());
        assertEquals("Interlude", playingRow());
        // Four number views for five rows: the playing row's number is no longer counted.
        assertEquals(4, h.views("mediaNumber").size());
        // getDuration is in milliseconds: 12000 is the 0:12 shown for Interlude.
        assertEquals(12000, service.getDuration());

        // Seeking to 300 ms before the end lets the track finish, and the service moves on in list
        // order to the third track.
        service.seekTo(11700);
        waitForTrack("trk-lowtide-3");
        assertEquals("Salt on the Window", playingRow());

        // Turning shuffle on switches to history mode and at once draws a track not yet heard, so
        // the second and third are excluded; history then holds only that track.
        h.tap("shuffle");
        assertTrue(service.historyMode);
        Track shuffled = service.currentTrack;
        assertTrue(shuffled.uuid, Arrays.asList("trk-lowtide-1", "trk-lowtide-4", "trk-lowtide-5").contains(shuffled.uuid));
        assertEquals(Arrays.asList(shuffled), service.history.tracks);
        waitForTrack(shuffled.uuid);
        assertEquals(shuffled.title, playingRow());
    }

    private int iconOf(String id) {
        // getCreatedFromResId gives the resource the drawable came from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) h.view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void j10NavBarOpensThePlayerWhichPausesStepsAndShuffles() {
        Album album = new Album("alb-lowtide");
        Host.await(album.load());
        Host.await(album.loadTracks());
        // Set before the launch, so the activity is created at the phone size.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp"); // a phone: the player's controls fit on the screen
        MainActivity main = launchMain();
        service.clearPlaylist(); // as a music card on top of the newsfeed does
        // Queued in album order, so next then previous steps from track 1 to 2 and back.
        album.tracks.forEach(service::enqueue);
        service.playTrack(album.tracks.get(0));
        waitForTrack("trk-lowtide-1");

        // Index 0 is the nav bar's title; once the player is open, index 1 is the player's.
        assertEquals("Harbour Lights", text("textTrackTitle", 0));
        assertEquals("Nightjar Ensemble", text("trackAuthorTitle", 0));
        h.tap("nav_bar_container");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MusicPlayerFragment"));
        assertEquals("Harbour Lights", text("textTrackTitle", 1));
        assertEquals("3:07", text("text_end_duration", 0));
        assertEquals(R.drawable.player_shuffle, iconOf("buttonShuffle"));

        h.seek("seekbar_position", 0, 150_000);
        assertTrue(service.getCurrentPosition() > 140_000); // to a pixel of the bar
        // Pausing releases the player (it becomes null) while the service keeps the position,
        // which stays fixed over 300 ms and is where play resumes.
        h.tap("buttonPause");
        assertNull(service.player);
        assertEquals(View.VISIBLE, h.view("buttonPlay").getVisibility());
        long kept = service.getCurrentPosition();
        h.waitMs(300);
        assertEquals(kept, service.getCurrentPosition());
        h.tap("buttonPlay");
        Host.waitFor(() -> service.player != null && service.state.isActive());
        assertTrue(service.getCurrentPosition() >= kept); // where it paused, not from the start

        // Next must update both the nav bar title and the player title.
        h.tap("buttonNext");
        waitForTrack("trk-lowtide-2");
        assertEquals("Interlude", text("textTrackTitle", 0));
        assertEquals("Interlude", text("textTrackTitle", 1));
        h.tap("buttonPrev");
        waitForTrack("trk-lowtide-1");

        // With shuffle on, two nexts draw two tracks into the history, the second being current;
        // previous then returns to the first drawn, not to a list neighbour.
        h.tap("buttonShuffle");
        assertTrue(service.historyMode);
        assertEquals(R.drawable.player_shuffle_actived, iconOf("buttonShuffle"));
        h.tap("buttonNext");
        h.tap("buttonNext");
        List<Track> drawn = service.history.tracks;
        assertEquals(2, drawn.size());
        assertEquals(drawn.get(1), service.currentTrack);
        h.tap("buttonPrev"); // back through the history, not the list
        waitForTrack(drawn.get(0).uuid);
        h.tap("buttonShuffle");
        assertFalse(service.historyMode);
        assertEquals(R.drawable.player_shuffle, iconOf("buttonShuffle"));

        // One progress loop is queued while the player fragment is open; after it closes none
        // remain, though playback goes on.
        assertEquals(1, refreshLoops());
        h.tap("nav_bar_container");
        assertNull(main.getSupportFragmentManager().findFragmentByTag("MusicPlayerFragment"));
        assertTrue(h.views("buttonPause").isEmpty());
        // The wait lets any loop already queued run before the queue is counted again.
        h.waitMs(600);
        assertTrue(service.state.isActive());
        assertEquals(0, refreshLoops()); // the closed player's loop has stopped
    }

    /** The player's position refresh tasks waiting on the main looper. */
    private static int refreshLoops() {
        // Walks the main looper's private message chain (mMessages, linked by next) by reflection
        // and counts messages whose callback is MusicPlayerFragment's ProgressLoop, matched by
        // class name; messages without a callback count 0.
        int loops = 0;
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            Runnable task = message.getCallback();
            loops += task != null && task.getClass().getName().equals("com.eltavik.MusicPlayerFragment$ProgressLoop") ? 1 : 0;
        }
        return loops;
    }
}
