/*
 * Receives the broadcast that PlayListService.onCreate registers for "ACTION_LOGOUT" on the local
 * broadcast manager, and resets that service's player on any such broadcast.
 */
package com.eltavik.service.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LogoutReceiver extends BroadcastReceiver {

    final PlayListService service;

    LogoutReceiver(PlayListService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.reset();
    }
}
