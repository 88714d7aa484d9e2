/*
 * Callback through which a card's media is handed off for opening.
 */
package com.eltavik.selection;

import com.eltavik.model.Media;

public interface OnOpenMediaListener {
    void onOpenMedia(Media media);
}
