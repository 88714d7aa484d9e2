/*
 * Stand-in for Google Analytics' HitBuilders (Play services): an analytics service, so the app's
 * hits stay on this machine. ScreenViewBuilder builds a screen-view hit as a parameter map for the
 * Tracker stand-in. Members carry the library's names.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        /** Builds the hit: its type is "screenview". */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
