// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.extractor.Extractor): an extractor here only reads what
// the media's header says about it (duration, video size); it extracts no samples.
package com.google.android.exoplayer.extractor;

import com.google.android.exoplayer.ExoPlayer;

public abstract class Extractor {
    protected long durationUs = ExoPlayer.UNKNOWN_TIME;
    protected int width;
    protected int height;

    /** Reads the first bytes of the media; formats the stand-in does not parse leave everything unknown. */
    protected void read(byte[] header) {
    }
}
