// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.MediaCodecAudioTrackRenderer): plays no sound.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;

/**
 * Ignores its handler, listener and capabilities; ExoPlayer's renderer plays decoded audio.
 */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    public interface EventListener {
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, Handler eventHandler, EventListener eventListener,
            AudioCapabilities audioCapabilities) {
        super(source);
    }
}
