package com.eltavik.selection;

/**
 * This interface defines a listener when the reject button is pressed. Must be implemented.
 */
public interface SelectorBar$OnRejectClickListener {
    /**
     * Called when reject button is pressed.
     */
    void onRejectClick();

}
