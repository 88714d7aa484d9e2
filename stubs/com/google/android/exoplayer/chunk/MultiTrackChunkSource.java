// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.chunk.MultiTrackChunkSource).
package com.google.android.exoplayer.chunk;

public class MultiTrackChunkSource {
    /** The tracks it switches between. */
    public Object[] a = new Object[0];
}
