// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.extractor.ts.AdtsExtractor): reads nothing from the media.
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.extractor.Extractor;

public class AdtsExtractor extends Extractor {
}
