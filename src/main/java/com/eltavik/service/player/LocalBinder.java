package com.eltavik.service.player;

import android.os.Binder;

/**
 * Local binder attached to service.
 */
public class LocalBinder extends Binder {
    /**
     * Gives in-process clients direct access to the service instance, so it works only for local
     * binding.
     */
    final PlayListService service;

    public LocalBinder(PlayListService service) {
        this.service = service;
    }
}
