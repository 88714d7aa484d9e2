// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.text.TextRenderer).
package com.google.android.exoplayer.text;

public interface TextRenderer {
}
