// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor): reads nothing from the media.
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.extractor.Extractor;

public class FragmentedMp4Extractor extends Extractor {
}
