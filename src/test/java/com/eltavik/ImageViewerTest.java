/*
 * Drives ImageViewerActivity through a Robolectric host. The first test opens a single image and
 * then a collection from MainActivity, swipes the ViewPager, and checks which pages show a
 * drawable and which uuids the ImageList holds. The second test calls the list's lazyLoader.moveTo
 * directly and records each load's start and count through the listener. Requests come from the
 * host's log through newRequests, and waits poll until the background loads settle. Each test
 * signs in first and stops its host afterwards.
 */
package com.eltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.eltavik.api.AccountAPI;
import com.eltavik.model.Image;
import com.eltavik.model.ImageList;
import com.eltavik.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J8 (an image or a collection opened in ImageViewerActivity, paging), then the lazy loader's bounds and steps. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    /**
     * One host per test, started in setUp and stopped in tearDown.
     */
    private Host h;

    @Before
    public void setUp() {
        Host.reset();
        h = Host.start();
        // Sign-in is awaited here so that every test starts with the shared User filled.
        Host.await(AccountAPI.signinWithEmail("mila@example.org", "tidepool7"));
    }

    @After
    public void tearDown() {
        h.stop();
    }

    private ViewPager pager() {
        return (ViewPager) h.view("image_view_pager");
    }

    /** Whether the page's fragment shows an image (false: disabled, or not loaded). */
    private boolean showsImage(int page) {
        // Finds the page's fragment by the tag that the support FragmentPagerAdapter gives it: the
        // pager id and the position.
        Fragment f = h.current(ImageViewerActivity.class).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager().getId() + ":" + page);
        return ((ImageView) f.getView().findViewById(R.id.image_view)).getDrawable() != null;
    }

    private List<String> uuids(ImageList list) {
        List<String> out = new ArrayList<>();
        // Strips "img-fog-" so lists compare as short numbers, and keeps empty slots as null.
        list.images.forEach(i -> out.add(i == null ? null : i.uuid.replace("img-fog-", "")));
        return out;
    }

    private void waitForImages(ImageList list, String... expected) {
        // Polls until the held list matches exactly, including order and null slots.
        Host.waitFor(() -> uuids(list).equals(Arrays.asList(expected)));
    }

    private void swipe(int dx) {
        // A negative dx moves to the next page, as the checks after swipe(-250) show.
        h.drag("image_view_pager", 0, dx, 0);
    }

    @Test
    public void j8AnImageOrACollectionOpensInTheViewerAndPagingLoadsTheMissingImages() {
        h.launch(new Intent(h.application(), MainActivity.class).putExtra("type", MainActivity.ViewType.SELECTION));
        // Discards the requests made while MainActivity started, so the next newRequests holds
        // only the viewer's.
        h.newRequests();
        h.current(MainActivity.class).onOpenMedia(new Image("img-fog-5"));
        Host.waitFor(() -> h.current() instanceof ImageViewerActivity);
        ImageList list = h.current(ImageViewerActivity.class).imageList;
        // img-fog-5 opens on page 4 because pages are zero-based.
        assertEquals(4, pager().getCurrentItem()); // its main image
        // The adapter has one page per collection slot, nine here, whether or not the image is
        // loaded.
        assertEquals(9, pager().getAdapter().getCount());
        List<String> requests = h.newRequests();
        assertTrue(requests.toString(), requests.contains("GET /viewer/img-fog-5/ -> 200"));
        // The first and last slots stay empty until paging reaches them.
        waitForImages(list, null, "2", "3", "4", "5", "6", "7", "8", null); // back to 4-3 in steps of one
        Host.waitFor(() -> showsImage(3) && showsImage(4) && showsImage(5) && showsImage(6));

        swipe(-250);
        assertEquals(5, pager().getCurrentItem());
        waitForImages(list, null, "2", "3", "4", "5", "6", "7", "8", "9");
        // Moving forward requested img-fog-8's viewer data, which filled the last slot with image
        // 9.
        assertTrue(h.newRequests().contains("GET /viewer/img-fog-8/ -> 200"));
        // After the move to page 5, page 3 has lost its drawable while pages 4 and 6 keep theirs.
        assertTrue(!showsImage(3) && showsImage(4) && showsImage(6)); // two back disabled, the rest kept
        swipe(250);
        assertEquals(4, pager().getCurrentItem());
        assertTrue(!showsImage(6)); // two ahead disabled
        Host.waitFor(() -> showsImage(3)); // one back active again
        h.back();

        ImageList collection = new ImageList("col-fog");
        Host.await(collection.load());
        h.current(MainActivity.class).onOpenMedia(collection);
        Host.waitFor(() -> h.current() instanceof ImageViewerActivity);
        assertEquals(0, pager().getCurrentItem());
        // A collection opens on its first image and holds only the four images it loaded; the
        // other five slots are null.
        assertEquals(Arrays.asList("1", "2", "3", "4", null, null, null, null, null), uuids(collection));
        swipe(-250);
        assertEquals(1, pager().getCurrentItem());
        // Reads imageList again because this is a new viewer activity; the earlier list belonged
        // to the first one.
        list = h.current(ImageViewerActivity.class).imageList;
        waitForImages(list, "1", "2", "3", "4", "5", "6", "7", null, null); // 3 forward from 1+3
        Host.waitFor(() -> showsImage(0) && showsImage(2));
    }

    @Test
    public void lazyLoaderClampsAndStepsThreeForwardAndOneBack() {
        // Each entry is "start+count" from one listener call.
        List<String> loaded = new ArrayList<>();
        ImageList first = new ImageList("img-fog-1");
        Host.await(first.load());
        first.listener = (start, count) -> loaded.add(start + "+" + count);
        first.lazyLoader.moveTo(2); // inside what is held: nothing to load
        // A negative position lies inside what is held and triggers no load.
        first.lazyLoader.moveTo(-3);
        first.lazyLoader.moveTo(100); // clamped to the last image
        Host.waitFor(() -> loaded.size() == 2);
        // Lets the remaining work finish so that a late extra listener call would show up in the
        // check.
        Host.idle();
        // Slots 0 to 3 are held, so the first load takes 4 to 6, and the second takes only the two
        // slots left, 7 and 8.
        assertEquals(Arrays.asList("4+3", "7+2"), loaded); // capped at the end
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9"), uuids(first));

        loaded.clear();
        ImageList last = new ImageList("img-fog-9");
        Host.await(last.load());
        // Opening the last image holds only slots 7 and 8.
        assertEquals(Arrays.asList(null, null, null, null, null, null, null, "8", "9"), uuids(last));
        last.listener = (start, count) -> loaded.add(start + "+" + count);
        last.lazyLoader.moveTo(5);
        last.lazyLoader.moveTo(4); // while the backward chain runs: it goes on further, no second chain
        last.lazyLoader.moveTo(12);
        Host.waitFor(() -> loaded.size() == 3);
        Host.idle();
        // Backward loads take one slot at a time: 6, then 5, then 4. moveTo(12) clamps to slot 8,
        // which is already held, and adds nothing.
        assertEquals(Arrays.asList("6+1", "5+1", "4+1"), loaded);
        assertEquals(Arrays.asList(null, null, null, null, "5", "6", "7", "8", "9"), uuids(last));
    }
}
