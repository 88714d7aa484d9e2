package com.eltavik.selection;

/**
 * This interface callback when select button is pressed. Must be implemented.
 */
public interface SelectorBar$OnSelectClickListener {

    /**
     * Called when select button is pressed.
     */
    void onSelectClick();

}
