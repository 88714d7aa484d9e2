// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.extractor.mp3.Mp3Extractor): reads nothing from the media.
package com.google.android.exoplayer.extractor.mp3;

import com.google.android.exoplayer.extractor.Extractor;

public class Mp3Extractor extends Extractor {
}
