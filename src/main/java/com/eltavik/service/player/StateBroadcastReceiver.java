/*
 * Feeds each state broadcast sent by PlayListService.update into the client connection's
 * updateState.
 */
package com.eltavik.service.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StateBroadcastReceiver extends BroadcastReceiver {

    final PlayListServiceConnection connection;

    StateBroadcastReceiver(PlayListServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerState state = (PlayerState) intent.getSerializableExtra("current_state");
        // A missing property defaults to 0, which updateState only stores without firing any
        // callback.
        int property = intent.getIntExtra("current_state_property", 0);

        connection.updateState(state, property);
    }
}
