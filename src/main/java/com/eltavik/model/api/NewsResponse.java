/*
 * Loads the news feed as a list of media and follows pages automatically. load builds the first
 * request from the cursor and direction, and fetchPage chains further requests. After each page
 * the importer has appended new items, raised total by the event count and moved lastSortValue
 * forward. fetchPage then decides from these values whether to request the next page from
 * lastSortValue. sortValues and firstSortValue keep each item's sort value and the first event's
 * sort value.
 */
package com.eltavik.model.api;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;
import com.eltavik.api.NewsAPI$PaginationType;
import com.eltavik.model.Media;
import com.eltavik.model.api.importer.NewsResponseImporter;
import com.eltavik.model.importer.Importer;
import com.eltavik.utils.Http$METHOD;
import com.eltavik.utils.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsResponse extends BaseResponse {
    private String cursor;
    NewsAPI$PaginationType paginationType;
    public List<Media> items = new ArrayList();
    /** Contains uuid:sortValue mapping */
    public Map<String, String> sortValues = new HashMap();
    public String firstSortValue = null;
    public String lastSortValue = null;
    public int total = 0;

    public NewsResponse(HttpRequest request, String cursor, NewsAPI$PaginationType paginationType) {
        super(request);
        this.cursor = cursor;
        this.paginationType = paginationType;
    }

    /**
     * A null or empty cursor gives a request with no parameters. Otherwise the cursor goes under
     * "before" for BEFORE and under "after" for any other type; for example, cursor "abc" with
     * AFTER requests news/ with after=abc.
     */
    public static HttpRequest buildRequest(String cursor, NewsAPI$PaginationType paginationType) {
        HashMap<String, String> params = null;
        if (cursor != null && cursor.length() > 0) {
            params = new HashMap();
            params.put(paginationType == NewsAPI$PaginationType.BEFORE ? "before" : "after", cursor);
        }
        return new HttpRequest(Http$METHOD.GET, "news/", params);
    }

    final Promise<Void> fetchPage(HttpRequest request) {
        // Total before this page, used to tell whether the page brought any events.
        final int previousTotal = this.total;
        // Keeps loading further pages while new events arrive and too few items were collected
        return this.loadRequest(request).then(new RepromiseFunction() {
            @Override
            public final Object call(Object value) {
                int newTotal = total;
                Promise promise;
                // Stops when the page brought no events, when 15 items are already collected, or
                // when 60 events have been seen over all pages. For example, totals 0 then 20 with
                // 8 items fetch again, while totals 20 then 20 stop.
                if (newTotal <= previousTotal || items.size() >= 15 || newTotal >= 60) {
                    promise = new Promise();
                    promise.fulfill((Object) null);
                } else {
                    // The next page continues from the last event's sort value, in the same
                    // direction as the first page.
                    String cursor = lastSortValue;
                    HttpRequest nextRequest = NewsResponse.buildRequest(cursor, paginationType);
                    reset();
                    promise = fetchPage(nextRequest);
                }
                return promise;
            }
        });
    }

    @Override
    public final Importer getImporter() {
        return new NewsResponseImporter();
    }

    @Override
    public final Promise<Void> load() {
        return this.fetchPage(buildRequest(this.cursor, this.paginationType));
    }
}
