package com.eltavik.selection;

/**
 * This interface define a listener of click on the counter of the selection bar. Must be
 * implemented.
 */
public interface SelectorBar$OnOpenClickListener {
    /**
     * Called when the counter is clicked.
     */
    void onOpenClick();

}
