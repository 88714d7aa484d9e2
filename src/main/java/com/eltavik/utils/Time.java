package com.eltavik.utils;

import java.util.Locale;

/**
 * Playback times as the player and the track rows show them.
 */
public class Time {
    /**
     * Example: 83500 ms gives "1:23"; an hour or more gives "1:02:03".
     */
    public static String format(long ms) {
        // Negative times show as "0:00".
        long seconds = Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Example: 3723000 ms gives "1:02:03".
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A track's duration, rounded to the nearest second: 83500.0 ms gives "1:24".
     */
    public static String formatDuration(double ms) {
        // Rounds to whole seconds before formatting, so 83499.0 ms gives "1:23".
        return format(Math.round(ms / 1000.0) * 1000);
    }
}
