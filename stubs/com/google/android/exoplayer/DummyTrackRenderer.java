// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.DummyTrackRenderer): an empty renderer slot.
package com.google.android.exoplayer;

public class DummyTrackRenderer extends TrackRenderer {
}
