// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.audio.AudioCapabilities).
package com.google.android.exoplayer.audio;

public class AudioCapabilities {
}
