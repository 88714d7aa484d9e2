package com.eltavik;

import android.app.Application;

import com.eltavik.cache.Cache;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's application: sets up the model cache and holds the analytics tracker.
 */
public class EltavikApplication extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so every screen finds the
        // cache already set up.
        Cache.init(this);
    }

    /**
     * The tracker is created on first use and shared by every screen.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
