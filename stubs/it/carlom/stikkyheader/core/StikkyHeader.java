/*
 * Stand-in for StikkyHeader of the StikkyHeader library (it.carlom.stikkyheader.core), which no
 * registry serves. A small working replacement of our own: it keeps the header view over the top
 * of the list and moves it up as the list scrolls down, until only its minimum height shows.
 */
package it.carlom.stikkyheader.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A header attached to a list. The list gets a top padding of the header's height so its first
 * item starts below the header; scrolling the list translates the header up by the scrolled
 * distance, at most down to the minimum height.
 */
public class StikkyHeader {

    private final RecyclerView list;
    private final View header;
    private final int minHeight;
    private int scrolled;

    StikkyHeader(final RecyclerView list, View header, int minHeight) {
        this.list = list;
        this.header = header;
        this.minHeight = minHeight;

        // Items scroll under the header and into the padding area.
        list.setClipToPadding(false);
        // A header of fixed height pads the list before its first layout, so the first item starts
        // below the header; the layout listener follows later height changes.
        if (header.getLayoutParams() != null && header.getLayoutParams().height > 0) {
            list.setPadding(list.getPaddingLeft(), header.getLayoutParams().height, list.getPaddingRight(), list.getPaddingBottom());
        }

        header.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final int height = bottom - top;
                if (list.getPaddingTop() != height) {
                    // Posted, since a padding change asks for a new layout pass.
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            list.setPadding(list.getPaddingLeft(), height, list.getPaddingRight(), list.getPaddingBottom());
                        }
                    });
                }
                update();
            }
        });

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The distance the list has scrolled down from its top.
                scrolled = recyclerView.canScrollVertically(-1) ? Math.max(0, scrolled + dy) : 0;
                update();
            }
        });
    }

    /**
     * Moves the header up by the distance scrolled, keeping at least minHeight of it in view.
     */
    private void update() {
        int range = Math.max(0, header.getHeight() - minHeight);
        header.setTranslationY(-Math.min(scrolled, range));
    }
}
