// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.extractor.ExtractorSampleSource): fetches the head of the
// file and lets the extractor read duration and video size from it.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

/**
 * Unlike ExoPlayer, which loads samples throughout playback, prepare makes one blocking fetch of
 * at most one mebibyte and loads nothing more.
 */
public class ExtractorSampleSource implements SampleSource {
    private static final int HEADER_SIZE = 1024 * 1024;
    private final Uri uri;
    private final DefaultUriDataSource dataSource;
    private final Extractor extractor;
    private boolean prepared;

    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, Extractor extractor) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.extractor = extractor;
    }

    @Override
    public synchronized void prepare() throws IOException {
        if (!prepared) {
            extractor.read(dataSource.read(uri.toString(), HEADER_SIZE));
            prepared = true;
        }
    }

    @Override
    public long getDurationUs() {
        return extractor.durationUs;
    }

    public int getWidth() {
        return extractor.width;
    }

    public int getHeight() {
        return extractor.height;
    }
}
