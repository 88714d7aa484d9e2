// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.SampleSource): a source that only reads what its media
// says about itself (duration, video size); it yields no samples.
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {
    /** Blocking; may be called more than once (once per renderer sharing it). */
    void prepare() throws IOException;

    /** In microseconds, or ExoPlayer.UNKNOWN_TIME. */
    long getDurationUs();
}
