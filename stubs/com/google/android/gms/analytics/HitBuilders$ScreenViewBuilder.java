/*
 * Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder (Play services), which no registry
 * serves here: builds a screen-view hit as a parameter map for the Tracker stand-in. Members carry
 * the names the app calls.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders$ScreenViewBuilder {
    /** Builds the hit: its type is "screenview". */
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        return hit;
    }
}
