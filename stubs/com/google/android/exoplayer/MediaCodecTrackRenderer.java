// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.MediaCodecTrackRenderer): decodes nothing.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Only reads the source's duration; ExoPlayer's decodes samples through MediaCodec.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {
    /** codecCounters */
    public final CodecCounters a = new CodecCounters();
    protected final SampleSource source;

    protected MediaCodecTrackRenderer(SampleSource source) {
        this.source = source;
    }

    @Override
    protected long prepare() throws IOException {
        source.prepare();
        long durationUs = source.getDurationUs();
        return durationUs == ExoPlayer.UNKNOWN_TIME ? ExoPlayer.UNKNOWN_TIME : durationUs / 1000;
    }
}
