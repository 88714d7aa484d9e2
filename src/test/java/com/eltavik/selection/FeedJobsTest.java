package com.eltavik.selection;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavik.MainActivity;
import com.eltavik.MusicListFragment;
import com.eltavik.R;
import com.eltavik.api.AccountAPI;
import com.eltavik.database.PreferenceDatabase;
import com.eltavik.model.Album;
import com.eltavik.model.Image;
import com.eltavik.model.ImageList;
import com.eltavik.model.Playlist;
import com.eltavik.model.Track;
import com.eltavik.model.Video;
import com.eltavik.service.player.PlayListService;
import com.eltavik.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J6 (the newsfeed card stack) and J7 (my selection) of issues 6 and 7, and the rules they rest on.
 * News sort values in the server's data: event i (from 0, oldest first) has 1700000000 + 3600 i.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * A fresh host per test: reset first, so no user, session or preference of an earlier test
     * reaches this one.
     */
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
        // The address carries System.nanoTime() so each run signs up an address the shared server
        // has not yet seen.
        Host.await(AccountAPI.signup("Feed", "feed" + System.nanoTime() + "@example.org", "pw"));
        // Drops the sign-up's request lines, so the assertions below see only what the screens ask
        // for.
        h.newRequests();
    }

    private void launchMain(MainActivity.ViewType type) {
        h.launch(new Intent(h.application(), MainActivity.class).putExtra("type", type));
    }

    private String text(String id) {
        return ((TextView) h.view(id)).getText().toString();
    }

    /** The server's request lines since the last look that start with the prefix. */
    private List<String> requests(String prefix) {
        List<String> lines = new ArrayList<>();
        for (String line : h.newRequests()) {
            if (line.startsWith(prefix)) {
                lines.add(line);
            }
        }
        return lines;
    }

    private String lastPage() {
        return PreferenceDatabase.getInstance(h.application()).getNewsfeedLastPage();
    }

    private Fragment top() {
        List<Fragment> fragments = h.current(MainActivity.class).getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is the one added most recently, that is, the
        // screen on top.
        return fragments.get(fragments.size() - 1);
    }

    /**
     * J6: the stack shows the oldest news first; select, reject and drags past a quarter of the
     * screen keep or drop the top card; kept cards are saved and counted; each swipe stores its
     * sort value; a music card on top plays its first track; the counter opens the selection,
     * whose header opens a newsfeed that resumes before the stored value; a tap opens a card.
     */
    @Test
    public void j6NewsfeedKeepsDropsAndResumes() {
        signUp();
        launchMain(MainActivity.ViewType.NEWSFEED);
        // Drops the newsfeed's loading requests; the select below must then cause the only new
        // line, its POST.
        h.newRequests();
        assertEquals("Fog 1: Quay", text("image_summary_title"));
        assertEquals("by Atelier Brume", text("image_summary_author"));
        int width = h.current().getResources().getDisplayMetrics().widthPixels;

        h.tap("select_button");
        assertEquals(asList("POST /inspirations/media/img-fog-1/ -> 200"), h.newRequests());
        assertEquals("1", text("selection_counter_selector"));
        // The stored value is the swiped card's own: Fog 1 is event 0, 1700000000 + 3600 × 0.
        assertEquals("1700000000", lastPage());
        assertEquals("Fog 2: Cranes", text("image_summary_title"));

        h.tap("reject_button");
        // 1700010800 = 1700000000 + 3600 × 3, so the rejected Fog 2 is event 3.
        assertEquals("1700010800", lastPage());
        assertEquals("Tidal Study", text("video_summary_title"));

        // The quarter rule with numbers: on a 480 px screen a quarter is 120 px, width / 5 is 96
        // px (the card returns), width / 3 is 160 px (it leaves).
        h.drag("news_stack_view", 0, width / 5f, 0); // short of a quarter: the card comes back
        assertEquals("Tidal Study", text("video_summary_title"));
        h.drag("news_stack_view", 0, width / 3f, 0);
        assertEquals("Kite", text("image_summary_title"));
        // A drag to the right keeps the card (Tidal Study is saved), one to the left drops it
        // (Kite), so only one POST follows.
        h.drag("news_stack_view", 0, -width / 3f, 0);
        assertEquals("Fog 3: Buoy", text("image_summary_title"));
        assertEquals(asList("POST /inspirations/media/vid-tidal/ -> 200"), h.newRequests());
        assertEquals("2", text("selection_counter_selector"));
        // 1700021600 is event 6, the dropped Kite: a dropped card stores its value just as a kept
        // one does.
        assertEquals("1700021600", lastPage());

        h.tap("reject_button"); // the playlist comes on top: its first track plays
        assertEquals("Evening Walk", text("music_summary_title"));
        PlayListService service = h.service();
        // The player starts on its own time, so the test waits for it instead of checking at once.
        Host.waitFor(() -> service.currentTrack != null && service.state.isActive());
        assertEquals("trk-sat-3", service.currentTrack.uuid);
        assertEquals(service.currentTrack.title, text("textTrackTitle"));
        assertEquals("1700025200", lastPage());

        h.tap("selection_counter_selector");
        SelectionFragment selection = (SelectionFragment) top();
        // The selection lists the card kept last first.
        assertEquals(asList("vid-tidal", "img-fog-1"), uuids(selection.listView));
        // Drops the selection's loading requests so the next newsfeed's GET is the first line.
        h.newRequests();
        h.tap("available_news"); // the next newsfeed starts with the news after the last swiped card
        assertEquals("GET /news/?before=1700025200 -> 200", h.newRequests().get(0));
        CustomStackView stack = ((NewsfeedFragment) top()).stackView;
        assertEquals("pl-evening", stack.getCurrentItem().uuid);
        // Margins shift the card inside the stack; the tap below must still reach it.
        ViewGroup.MarginLayoutParams card = (ViewGroup.MarginLayoutParams) stack.currentView.getLayoutParams();
        card.setMargins(16, 16, 16, 16);
        stack.currentView.setLayoutParams(card);
        h.drag("news_stack_view", 0, 0, 0); // a finger's tap on the card, margins or not, opens its media
        assertTrue(top() instanceof MusicListFragment);
        assertEquals("Evening Walk", text("playListTitle"));
    }

    /** Cards pop before the player service is bound (here it never is) as they do after. */
    @Test
    public void cardsPopBeforeThePlayerServiceIsBound() {
        signUp();
        shadowOf(h.application()).declareComponentUnbindable(new ComponentName(h.application(), PlayListService.class));
        launchMain(MainActivity.ViewType.NEWSFEED);
        h.tap("reject_button");
        assertEquals("Fog 2: Cranes", text("image_summary_title"));
    }

    /** An empty stack shows the ready layout and opens the selection 1.75 s later; so does an empty first page. */
    @Test
    public void emptyStackShowsReadyLayoutThenSelection() {
        signUp();
        PreferenceDatabase.getInstance(h.application()).setNewsfeedLastPage("1700079200");
        launchMain(MainActivity.ViewType.NEWSFEED);
        // The first GET uses the stored value; the second cursor is one event (3600) later,
        // 1700082800.
        assertEquals(asList("GET /news/?before=1700079200 -> 200", "GET /news/?before=1700082800 -> 200"), requests("GET /news/"));
        assertEquals("Fog 9: Clearing", text("image_summary_title"));
        h.drag("news_stack_view", 0, 0, 0); // a tap on the last card leaves it there
        String ready = h.application().getString(R.string.selection_ready_text);
        // performClick skips tap's settle, so the clock below moves only in waitFor's small steps.
        h.view("select_button").performClick(); // then the clock runs in small steps
        Host.waitFor(() -> h.texts().contains(ready));
        long shown = SystemClock.uptimeMillis();
        // At 1700 ms the 1.75 s delay still has 50 ms to run, so the newsfeed must still be on
        // top.
        Host.waitFor(() -> SystemClock.uptimeMillis() - shown >= 1700);
        assertTrue(top() instanceof NewsfeedFragment);
        Host.waitFor(() -> top() instanceof SelectionFragment);
        // 2500 ms bounds how late the switch may come, given the steps waitFor takes.
        assertTrue(SystemClock.uptimeMillis() - shown < 2500);
        h.settle();
        SelectionFragment selection = (SelectionFragment) top();
        assertEquals(asList("img-fog-9"), uuids(selection.listView));
        assertEquals(View.INVISIBLE, selection.headerBar.getVisibility()); // no news waiting

        PreferenceDatabase.getInstance(h.application()).setNewsfeedLastPage("1700082800");
        launchMain(MainActivity.ViewType.NEWSFEED); // an empty page: no card at all
        assertTrue(h.texts().contains(ready));
        Host.waitFor(() -> top() instanceof SelectionFragment);
    }

    /**
     * J7: mila's saved items page in by ten as she scrolls (the cursor is the last item's sort
     * value) until a page comes back empty; the header counts the news waiting and opens the
     * newsfeed; a row opens its media.
     */
    @Test
    public void j7SelectionPagesOpensMediaAndNewsfeed() {
        Host.await(AccountAPI.signinWithEmail("mila@example.org", "tidepool7"));
        launchMain(MainActivity.ViewType.SELECTION);
        assertTrue(h.newRequests().contains("GET /inspirations/prf-mila/ -> 200"));
        SelectionFragment selection = (SelectionFragment) top();
        // A page holds ten items.
        assertEquals(10, selection.adapter.getItemCount());
        assertEquals(asList("img-fog-8", "img-bridge"), uuids(selection.listView).subList(0, 2));
        assertEquals("Fog 8: Nets", text("image_summary_title"));
        assertEquals(View.GONE, selection.emptyContainer.getVisibility());
        assertEquals("18 news waiting in your newsfeed", text("available_news"));

        for (int page = 0; page < 2; page++) {
            String cursor = selection.lastSortValue;
            // 3000 px scrolls past the list's end so the next page is asked for; the cursor is
            // read before the scroll, as the request must carry it.
            h.scroll("news_stack_view", 0, 3000);
            assertEquals(asList("GET /inspirations/prf-mila/?after=" + cursor + " -> 200"), requests("GET /inspirations/"));
        }
        // Ten from the first page and two more; once a page has come back empty, a further scroll
        // asks for nothing.
        assertEquals(12, selection.adapter.getItemCount());
        h.scroll("news_stack_view", 0, 3000);
        assertEquals(asList(), requests("GET /inspirations/"));

        h.tap("music_summary_title"); // Low Tide Letters, the oldest saved
        assertTrue(top() instanceof MusicListFragment);
        assertEquals("Low Tide Letters", text("playListTitle"));
        h.back();
        h.tap("available_news");
        assertTrue(top() instanceof NewsfeedFragment);
    }

    /** A new account's selection shows the empty view; the adapter's view type follows the media's kind. */
    @Test
    public void emptySelectionAndViewTypes() {
        signUp();
        launchMain(MainActivity.ViewType.SELECTION);
        SelectionFragment selection = (SelectionFragment) top();
        assertEquals(0, selection.adapter.getItemCount());
        assertTrue(selection.emptyContainer.isShown());

        SelectionListAdapter adapter = selection.adapter;
        adapter.addMedia(asList(new Image("i"), new ImageList("c"), new Album("a"), new Playlist("p"), new Video("v"), new Track("t")));
        List<Object> made = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(selection.listView, adapter.getItemViewType(i));
            // The holder's view class stands for the row type; a Track gets no holder at all.
            made.add(holder == null ? null : holder.itemView.getClass());
        }
        assertEquals(asList(ImageSummary.class, ImageListSummary.class, MusicListSummary.class, MusicListSummary.class,
                VideoSummary.class, null), made);
    }

    /** A failed selection load toasts and is tried again 5 s later, five times, then gives up. */
    @Test
    public void failedSelectionLoadRetriesFiveTimes() {
        // Host.reset cleared the stored user and no sign-in follows.
        launchMain(MainActivity.ViewType.SELECTION); // no session: the user has no profile
        String retry = h.application().getString(R.string.connection_error_retry);
        List<String> loads = new ArrayList<>();
        List<String> toasts = new ArrayList<>();
        for (int attempt = 0; attempt < 7; attempt++) {
            loads.addAll(requests("GET /inspirations/"));
            toasts.addAll(h.newToasts());
            // Each round lets the 5 s retry delay pass on the main looper, then settles the load
            // it started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            h.settle();
        }
        // Seven rounds of 5 s: the first load and five retries, then no more.
        assertEquals(6, loads.size());
        // Without a profile the path holds "null" and the server answers 404.
        assertEquals("GET /inspirations/null/ -> 404", loads.get(5));
        // Each of the first five failures toasts the retry text; the last one toasts the long
        // text.
        assertEquals(asList(retry, retry, retry, retry, retry, h.application().getString(R.string.connection_error_long)), toasts);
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
