// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.MediaCodecVideoTrackRenderer): draws nothing; it reports
// the video size its source read from the media.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;

/**
 * Draws no frames and reports the source's size with the pixel ratio fixed at 1; ExoPlayer's
 * decodes frames onto a surface.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    public interface EventListener {
        /** onVideoSizeChanged */
        void a(int width, int height, float pixelWidthHeightRatio);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;

    public MediaCodecVideoTrackRenderer(SampleSource source, Handler eventHandler, EventListener eventListener) {
        super(source);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    protected long prepare() throws IOException {
        long durationMs = super.prepare();
        if (source instanceof ExtractorSampleSource) {
            final int width = ((ExtractorSampleSource) source).getWidth();
            final int height = ((ExtractorSampleSource) source).getHeight();
            if (width > 0 && height > 0) {
                eventHandler.post(() -> eventListener.a(width, height, 1f));
            }
        }
        return durationMs;
    }
}
