/*
 * Stand-in for StikkyHeaderBuilder of the StikkyHeader library (it.carlom.stikkyheader.core),
 * which no registry serves. A small replacement of our own with only the members the app calls,
 * under the names it calls them by.
 */
package it.carlom.stikkyheader.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Collects the list, the header view and the header's minimum height, then builds the
 * {@link StikkyHeader} that keeps the header over the list.
 */
public class StikkyHeaderBuilder {

    private final RecyclerView list;
    private View header;
    private int minHeight;

    private StikkyHeaderBuilder(RecyclerView list) {
        this.list = list;
    }

    /**
     * Starts a header stuck to the top of the given list.
     */
    public static StikkyHeaderBuilder a(RecyclerView list) {
        return new StikkyHeaderBuilder(list);
    }

    /**
     * The view kept over the top of the list.
     */
    public StikkyHeaderBuilder a(View header) {
        this.header = header;
        return this;
    }

    /**
     * The height of the header that stays visible however far the list is scrolled.
     */
    public StikkyHeaderBuilder a(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    /**
     * Attaches the header to the list.
     */
    public StikkyHeader a() {
        return new StikkyHeader(list, header, minHeight);
    }
}
