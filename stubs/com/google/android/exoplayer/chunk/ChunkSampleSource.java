// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.chunk.ChunkSampleSource): only its listener interface.
package com.google.android.exoplayer.chunk;

public class ChunkSampleSource {
    /**
     * Only one callback here; the library's listener also reports loads starting, completing,
     * cancelling and failing.
     */
    public interface EventListener {
        /** onDownstreamFormatChanged */
        void a(int trackType, Format format);
    }
}
