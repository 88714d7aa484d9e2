/*
 * Checks how news events become media items with sort cursors, and how getNews pages through the
 * stub server. The static builders make event, media, album and track JSON and are shared with
 * InspirationsRulesTest. importPage feeds a page into an existing NewsResponse, so totals and
 * cursors add up across pages.
 */
package com.eltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.eltavik.api.NewsAPI;
import com.eltavik.api.NewsAPI$PaginationType;
import com.eltavik.cache.Cache;
import com.eltavik.model.Album;
import com.eltavik.model.Image;
import com.eltavik.model.Playlist;
import com.eltavik.model.api.NewsResponse;
import com.eltavik.model.api.importer.NewsResponseImporter;
import com.eltavik.server.StubServer;
import com.eltavik.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Issue 6's rules: NewsResponseImporter, NewsResponse's paging and its before/after parameter. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {
    @Before
    public void reset() {
        Host.reset();
    }

    /**
     * The quote swap runs over the whole event, target included, so media, album and track can
     * return single-quoted text.
     */
    static String event(String sort, String uuid, String target) {
        return ("{'box_type':'new','sort_value':'" + sort + "','target_uuid':'" + uuid + "','target':" + target + "}")
                .replace('\'', '"');
    }

    /**
     * extra is spliced in before the closing brace, so it must be empty or start with a comma.
     */
    static String media(String type, String uuid, String name, String extra) {
        return "{'model':'media','type':'" + type + "','media_uuid':'" + uuid + "','metadata':{'basicinfos':{'name':'"
                + name + "'}}" + extra + "}";
    }

    static String album(String uuid, String name) {
        return media("album", uuid, name, ",'urls':{'album_cover':{'album_cover':'//h/c.png'}}");
    }

    /**
     * A track embeds its parent album, named "Album " plus the album uuid.
     */
    static String track(String uuid, String albumUuid) {
        return media("track", uuid, uuid, ",'parent_media_uuid':'" + albumUuid + "','parent_media':"
                + album(albumUuid, "Album " + albumUuid));
    }

    private static void importPage(NewsResponse response, String... events) {
        new NewsResponseImporter().fromJson("[" + String.join(",", events) + "]").update(response);
    }

    @Test
    public void importerMapsEventsToMedia() {
        NewsResponse r = new NewsResponse(null, null, NewsAPI$PaginationType.AFTER);
        importPage(r,
                event("9", "i1", media("image", "i1", "Kite", "")),
                event("8", "t1", track("t1", "a")),
                event("7", "t2", track("t2", "a")),
                event("6", "a", "{'model':'playlist','playlist_uuid':'a','metadata':{'basicinfos':{'name':'P'}},'tracks':[]}"),
                event("5", "p", "{'model':'profile','profile_uuid':'p'}"));
        importPage(r,
                event("4", "i1", media("image", "i1", "Kite", "")),
                event("3", "e", media("ebook", "e", "E", "")));

        // Seven events give three items: image i1 once, tracks t1 and t2 folded into album a, and
        // playlist a. The profile and the ebook are dropped.
        assertEquals(3, r.items.size());
        assertEquals("Kite", r.items.get(0).getTitle());
        Album album = (Album) r.items.get(1);
        assertEquals("a", album.uuid);
        assertEquals("Album a", album.getTitle());
        assertFalse(album.isLoaded()); // reset: opening it loads its tracks
        assertEquals(Playlist.class, r.items.get(2).getClass()); // same uuid, other cache key
        // total counts all seven events from both pages, not only the kept items.
        assertEquals(7, r.total);
        // The first cursor comes from the first event of the first page, and the last from the
        // final event even though it was dropped.
        assertEquals("9", r.firstSortValue);
        assertEquals("3", r.lastSortValue);
        // For i1 the first value seen, "9", is kept over the later "4".
        assertEquals("9", r.sortValues.get("i1"));
        // Importing also stores the image's JSON in the cache.
        assertNotNull(Cache.getJson(new Image("i1").getCacheKey()));
    }

    @Test
    public void pagesFollowTheCursorUntilEnoughOrNothingNew() {
        StubServer server = Host.server();
        // An empty cursor builds a request with no parameters.
        assertNull(NewsResponse.buildRequest("", NewsAPI$PaginationType.BEFORE).params);

        // no stored page: older pages while fewer than 15 items are held
        NewsResponse first = Host.await(NewsAPI.getNews(null, NewsAPI$PaginationType.AFTER));
        // Each further request uses the last sort value seen so far; the third page brings the
        // count to 18, past 15, so paging stops.
        assertEquals(Arrays.asList("GET /news/ -> 200", "GET /news/?after=1700057600 -> 200",
                "GET /news/?after=1700028800 -> 200"), server.takeLog());
        assertEquals(18, first.items.size());
        assertEquals("1700082800", first.firstSortValue);
        assertEquals("1700000000", first.lastSortValue);

        // a stored page: the newer ones, until a page brings nothing new
        NewsResponse newer = Host.await(NewsAPI.getNews("1700036000", NewsAPI$PaginationType.BEFORE));
        // Each request uses the newest sort value seen so far, and paging stops after the third
        // request.
        assertEquals(Arrays.asList("GET /news/?before=1700036000 -> 200", "GET /news/?before=1700064800 -> 200",
                "GET /news/?before=1700082800 -> 200"), server.takeLog());
        assertEquals(11, newer.items.size());
    }
}
