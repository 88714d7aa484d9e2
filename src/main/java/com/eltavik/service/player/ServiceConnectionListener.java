/*
 * Hands the bound service to the client connection: the binder is cast back to LocalBinder to
 * reach the service, then the current state is replayed as properties 3, 2 and 4, so the client is
 * in sync without waiting for a broadcast.
 */
package com.eltavik.service.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnectionListener implements ServiceConnection {

    final PlayListServiceConnection connection;

    ServiceConnectionListener(PlayListServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        connection.service = binder.service;
        PlayerState state = connection.service.state;
        // The hook runs first so the client holds the service before the replay, whose property 2
        // reads service.currentTrack.
        connection.onServiceConnected(connection.service);

        connection.updateState(state, 3);
        connection.updateState(state, 2);
        connection.updateState(state, 4);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        connection.onServiceDisconnected();
    }
}
