/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics, Play services): an
 * analytics service, so it keeps the screen name and every hit in memory and sends nothing.
 * Members carry the library's names.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Parameters set on the tracker, carried by every later hit. */
    private final Map<String, String> params = new HashMap<String, String>();
    /** Every hit "sent", in order: the tracker's parameters with the hit's own on top. */
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    /** Sets a parameter, e.g. "&cd" the screen name. */
    public void set(String key, String value) {
        params.put(key, value);
    }

    /** Records a hit built by a HitBuilders builder. */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(params);
        sent.putAll(hit);
        hits.add(sent);
    }
}
