// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.CodecCounters): nothing is decoded, so nothing is counted.
package com.google.android.exoplayer;

public class CodecCounters {
}
