// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.chunk.Format).
package com.google.android.exoplayer.chunk;

/**
 * No fields here; the library's Format carries id, mime type, size and bitrate.
 */
public class Format {
}
