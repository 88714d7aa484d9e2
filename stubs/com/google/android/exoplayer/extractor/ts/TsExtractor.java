// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.extractor.ts.TsExtractor): reads nothing from the media.
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.Extractor;

public class TsExtractor extends Extractor {
    public TsExtractor(long firstSampleTimestampUs, AudioCapabilities audioCapabilities) {
    }
}
