// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.upstream.BandwidthMeter).
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {
    interface EventListener {
    }
}
