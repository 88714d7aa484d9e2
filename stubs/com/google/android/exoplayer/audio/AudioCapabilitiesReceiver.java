// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.audio.AudioCapabilitiesReceiver): listens to nothing.
package com.google.android.exoplayer.audio;

import android.content.Context;

public class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities capabilities);
    }

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
    }
}
