package com.eltavik.selection;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltavik.MainActivity;
import com.eltavik.MusicListFragment;
import com.eltavik.R;
import com.eltavik.api.AccountAPI;
import com.eltavik.database.PreferenceDatabase;
import com.eltavik.model.Media;
import com.eltavik.service.player.PlayListService;
import com.eltavik.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * J6 (the newsfeed card stack) and J7 (my selection) of issues 6 and 7, and the rules they rest on.
 * News sort values in the server's data: event i (from 0, oldest first) has 1700000000 + 3600 i.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    private Host h;

    @Before
    public void setUp() {
        Host.reset();
        h = Host.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** A new account: keeping cards as mila would change her saved list for every later test. */
    private void signUp() {
        Host.await(AccountAPI.signup("Feed", "feed" + System.nanoTime() + "@example.org", "pw"));
    }

    private MainActivity launchMain(MainActivity.ViewType type) {
        h.launch(new Intent(h.application(), MainActivity.class).putExtra("type", type));
        return h.current(MainActivity.class);
    }

    private String text(String id) {
        return ((TextView) h.view(id)).getText().toString();
    }

    private String lastPage() {
        return PreferenceDatabase.getInstance(h.application()).getNewsfeedLastPage();
    }

    private Fragment top() {
        List<Fragment> fragments = h.current(MainActivity.class).getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /**
     * J6: the stack shows the oldest news first; select, reject and drags past a quarter of the
     * screen keep or drop the top card; kept cards are saved and counted; each swipe stores its
     * sort value; a music card on top plays its first track; the counter opens the selection,
     * whose header opens a newsfeed that resumes before the stored value.
     */
    @Test
    public void j6NewsfeedKeepsDropsAndResumes() {
        signUp();
        launchMain(MainActivity.ViewType.NEWSFEED);
        h.newRequests();
        assertEquals("Fog 1: Quay", text("image_summary_title"));
        assertEquals("by Atelier Brume", text("image_summary_author"));
        int width = h.current().getResources().getDisplayMetrics().widthPixels;

        h.tap("select_button");
        assertEquals(asList("POST /inspirations/media/img-fog-1/ -> 200"), h.newRequests());
        assertEquals("1", text("selection_counter_selector"));
        assertEquals("1700000000", lastPage());
        assertEquals("Fog 2: Cranes", text("image_summary_title"));

        h.tap("reject_button");
        assertEquals("1700010800", lastPage());
        assertEquals("Tidal Study", text("video_summary_title"));

        h.drag("news_stack_view", 0, width / 5f, 0); // short of a quarter: the card comes back
        assertEquals("Tidal Study", text("video_summary_title"));
        h.drag("news_stack_view", 0, width / 3f, 0);
        assertEquals("Kite", text("image_summary_title"));
        h.drag("news_stack_view", 0, -width / 3f, 0);
        assertEquals("Fog 3: Buoy", text("image_summary_title"));
        assertEquals(asList("POST /inspirations/media/vid-tidal/ -> 200"), h.newRequests());
        assertEquals("2", text("selection_counter_selector"));
        assertEquals("1700021600", lastPage());

        h.tap("reject_button"); // the playlist comes on top: its first track plays
        assertEquals("Evening Walk", text("music_summary_title"));
        PlayListService service = h.service();
        Host.waitFor(() -> service.currentTrack != null && service.state.isActive());
        assertEquals("trk-sat-3", service.currentTrack.uuid);
        assertEquals(service.currentTrack.title, text("textTrackTitle"));
        assertEquals("1700025200", lastPage());

        h.tap("selection_counter_selector");
        SelectionFragment selection = (SelectionFragment) top();
        assertEquals(asList("vid-tidal", "img-fog-1"), uuids(selection.listView));
        h.newRequests();
        h.tap("available_news");
        assertTrue(top() instanceof NewsfeedFragment);
        assertEquals("GET /news/?before=1700025200 -> 200", h.newRequests().get(0));
        assertEquals("Evening Walk", text("music_summary_title"));
    }

    /** The media of the selection list's shown rows, top first. */
    private static List<String> uuids(RecyclerView list) {
        List<String> uuids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            uuids.add(((MediaSummary<?>) list.getChildAt(i)).getMedia().uuid);
        }
        return uuids;
    }
}
