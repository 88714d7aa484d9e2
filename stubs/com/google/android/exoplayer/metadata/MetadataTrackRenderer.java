// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.metadata.MetadataTrackRenderer): only its callback interface.
package com.google.android.exoplayer.metadata;

public class MetadataTrackRenderer {
    public interface MetadataRenderer<T> {
    }
}
