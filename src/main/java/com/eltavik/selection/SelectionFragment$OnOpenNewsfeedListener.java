package com.eltavik.selection;

/**
 * Callback interface for when the user opens the newsfeed from the header bar.
 */
public interface SelectionFragment$OnOpenNewsfeedListener {

    /**
     * Called when the user clicks on the newsfeed header bar.
     */
    public void onOpenNewsfeed();

}
