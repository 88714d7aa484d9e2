/*
 * Wraps one MediaSummary for the selection list and forwards its clicks to the fragment's
 * media-open listener, read at click time.
 */
package com.eltavik.selection;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltavik.model.Media;

/**
 * Custom view holder.
 */
public class SelectionListAdapter$MediaSummaryHolder extends RecyclerView.ViewHolder {

    MediaSummary summary;

    /**
     * Constructor. Setup the media and its listener.
     */
    public SelectionListAdapter$MediaSummaryHolder(final MediaSummary summary, final SelectionFragment fragment) {
        super(summary);
        this.summary = summary;

        summary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open detail and all.
                Media media = summary.getMedia();
                // A summary can have no media before binding, and the listener is a public field
                // that may be unset.
                if (media != null && fragment.mediaOpenListener != null)
                    fragment.mediaOpenListener.onOpenMedia(media);
            }
        });
    }
}
