/*
 * Drives the tutorial and the side menu through a Host harness that is reset, started and signed
 * in before each test and stopped after it. Tests tap views found by their resource names, then
 * check the activity stack, the fragment on top, stored preferences, recorded server requests and
 * the player service. The private helpers resolve ids by name at run time, read whether a menu
 * marker is visible, list activity classes and give the tag of the newest fragment.
 */
package com.eltavik;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.eltavik.api.AccountAPI;
import com.eltavik.database.PreferenceDatabase;
import com.eltavik.model.Track;
import com.eltavik.model.User;
import com.eltavik.model.Video;
import com.eltavik.service.player.PlayListService;
import com.eltavik.start.Host;
import com.eltavik.tutorial.TutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Jobs J5 (tutorial) and J12 (side menu, logout) of issue 5, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TutorialMenuJobsTest {
    private Host h;

    @Before
    public void start() {
        Host.reset();
        h = Host.start();
        // the tutorial and the menu are screens of a signed-in user
        Host.await(AccountAPI.signinWithEmail("mila@example.org", "tidepool7"));
    }

    @After
    public void stop() {
        h.stop();
    }

    /**
     * lit is true only for VISIBLE, so INVISIBLE and GONE both count as unlit; it reads from the
     * current MenuActivity, so the menu must be on top when it is called.
     */
    private boolean lit(String id) {
        return h.current(MenuActivity.class).findViewById(idOf(id)).getVisibility() == View.VISIBLE;
    }

    /**
     * getIdentifier returns 0 when no id of that name exists in the package.
     */
    private int idOf(String name) {
        return h.application().getResources().getIdentifier(name, "id", h.application().getPackageName());
    }

    /**
     * The last fragment in the manager's list is taken as the one on top; an empty list would make
     * get(-1) throw.
     */
    private String topFragment() {
        List<Fragment> fragments = h.current(MainActivity.class).getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getTag();
    }

    /** J5: four pages, next moves on, the last stores tutorialDone and opens MainActivity; a later login goes straight there. */
    @Test
    public void j5TutorialPagesThenMain() {
        h.launch(new Intent(h.application(), TutorialActivity.class));
        ViewPager pager = (ViewPager) h.view("tutorial_view_pager");
        assertNotNull(h.view("tutorial_view_pager_indicator"));
        int[] titles = {R.string.tutorial_title_1, R.string.tutorial_title_2, R.string.tutorial_title_3, R.string.tutorial_title_4};
        // Each pass checks the page index and its title before tapping next, so the fourth tap is
        // the one made on the last page.
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertTrue(h.texts().contains(h.application().getString(titles[page])));
            h.tap("tuto_next_button");
        }
        // After the fourth tap MainActivity is current and the only activity left.
        h.current(MainActivity.class);
        assertEquals(1, h.activities().size());
        assertTrue(PreferenceDatabase.getInstance(h.application()).isTutorialDone());

        // launch with no intent is followed by MainActivity being current with two activities,
        // which only holds if the stored flag makes the tutorial be skipped.
        h.launch();
        h.current(MainActivity.class);
        assertEquals(2, h.activities().size());
    }

    /** The current page's next button, and its title. */
    private static View tutorialPage(TutorialActivity tutorial, int id) {
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_view_pager);
        // The tag follows the "android:switcher:<pager id>:<position>" pattern a
        // FragmentPagerAdapter gives its pages, so the current page is found by building it; an
        // unknown tag gives null and the lookup fails.
        Fragment page = tutorial.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return page.getView().findViewById(id);
    }

    /** A tutorial recreated (a rotation) on its second page shows that page, and next goes on to the third. */
    @Test
    public void recreatedTutorialKeepsItsPagesAndNextButton() {
        // setup takes the activity through create, start and resume, so the pager and its first
        // page exist before the click.
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        tutorialPage(controller.get(), R.id.tuto_next_button).performClick();
        // recreate replaces the activity object, which is why every lookup afterwards goes through
        // controller.get again.
        controller.recreate();
        Host.idle();
        TextView title = (TextView) tutorialPage(controller.get(), R.id.tuto_title_text);
        assertEquals(h.application().getString(R.string.tutorial_title_2), title.getText().toString());
        tutorialPage(controller.get(), R.id.tuto_next_button).performClick();
        Host.idle();
        title = (TextView) tutorialPage(controller.get(), R.id.tuto_title_text);
        assertEquals(h.application().getString(R.string.tutorial_title_3), title.getText().toString());
    }

    /** J12: the nav bar's menu lights the current view, opens news or favourites, resets the newsfeed page, logs out. */
    @Test
    public void j12MenuViewsResetAndLogout() {
        h.launch(new Intent(h.application(), MainActivity.class));
        h.tap("menu_button");
        assertTrue(lit("menu_news_illuminator"));
        assertFalse(lit("menu_favorite_illuminator"));
        // Choosing favourites puts a fragment tagged SelectionFragment on top; reopening the menu
        // then lights favourites instead of news.
        h.tap("menu_favorite_container");
        assertEquals("SelectionFragment", topFragment());
        h.tap("menu_button");
        assertTrue(lit("menu_favorite_illuminator"));
        assertFalse(lit("menu_news_illuminator"));

        PreferenceDatabase prefs = PreferenceDatabase.getInstance(h.application());
        prefs.setNewsfeedLastPage("1700050400");
        // The reset button must clear the stored page, so the next newsfeed load starts without
        // one.
        h.tap("reset_news_button");
        assertNull(prefs.getNewsfeedLastPage());
        // Called only to drain earlier requests, so the next newRequests holds just what tapping
        // the news entry sent.
        h.newRequests();
        h.tap("menu_news_container");
        assertTrue(h.newRequests().contains("GET /news/ -> 200"));
        assertEquals("NewsfeedFragment", topFragment());
        assertEquals(3, h.activities().size());

        // A track is loaded, queued and started, and the wait holds until the service has a
        // player, so logout has playback to stop.
        PlayListService service = h.service();
        Track track = new Track("trk-lowtide-1");
        Host.await(track.load());
        service.enqueue(track);
        service.playTrack(track);
        Host.waitFor(() -> service.player != null);
        h.tap("menu_button");
        h.newRequests();
        // Logout must leave only the splash screen, sign out on the server (after which the user
        // request gets 403), show one login button, clear the user's email and drop both the
        // player and the current track.
        h.tap("menu_logout_container");
        assertEquals(asList(SplashScreenActivity.class), classes(h.activities()));
        assertTrue(h.newRequests().containsAll(asList("POST /account/signout/ -> 200", "GET /user/ -> 403")));
        assertEquals(1, h.views("login_button").size());
        assertNull(User.getInstance().email);
        assertNull(service.player);
        assertNull(service.currentTrack);
    }

    /**
     * Keeps the stack's order, so comparing with asList checks both which screens are open and in
     * what order.
     */
    private static List<Class<?>> classes(List<Activity> activities) {
        List<Class<?>> list = new ArrayList<>();
        for (Activity activity : activities) {
            list.add(activity.getClass());
        }
        return list;
    }

    /** ACTION_LOGOUT finishes the logged-in screens of both bases, not the others. */
    @Test
    public void logoutBroadcastClosesOnlyLoggedInScreens() {
        // Three screens are stacked: login, tutorial, then a video player given a Video built from
        // a uuid alone.
        h.launch(new Intent(h.application(), LoginActivity.class));
        h.launch(new Intent(h.application(), TutorialActivity.class));
        h.launch(new Intent(h.application(), VideoPlayerActivity.class).putExtra("MEDIA_EXTRA", new Video("vid-tidal")));
        h.current(VideoPlayerActivity.class);
        // Sent through LocalBroadcastManager, so only receivers registered with that local manager
        // get it; the stack is read only after settle.
        LocalBroadcastManager.getInstance(h.application()).sendBroadcast(new Intent("ACTION_LOGOUT"));
        h.settle();
        assertEquals(asList(LoginActivity.class), classes(h.activities()));
    }

    /** With no choice (as with FAVORITE, see J12) the menu lights the favourites marker; only NEWS lights the news one. */
    @Test
    public void menuIlluminatorChoice() {
        // Opened with no view type in its intent; lit reads this MenuActivity, which is current
        // here.
        h.launch(new Intent(h.application(), MenuActivity.class));
        assertTrue(lit("menu_favorite_illuminator"));
        assertFalse(lit("menu_news_illuminator"));
    }
}
