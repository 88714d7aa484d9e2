// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.hls.HlsSampleSource): fetches the media playlist and adds
// up its #EXTINF segment durations; it loads no segments.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Unlike ExoPlayer, it follows no master playlist, so a variant list gives ExoPlayer.UNKNOWN_TIME,
 * and it sums #EXTINF even without #EXT-X-ENDLIST, so a live stream gets a finite duration where
 * ExoPlayer reports unknown.
 */
public class HlsSampleSource implements SampleSource {
    private static final int MAX_PLAYLIST_SIZE = 1024 * 1024;

    public interface EventListener {
    }

    private final String url;
    private final DefaultUriDataSource dataSource;
    private long durationUs = ExoPlayer.UNKNOWN_TIME;
    private boolean prepared;

    public HlsSampleSource(String url, DefaultUriDataSource dataSource) {
        this.url = url;
        this.dataSource = dataSource;
    }

    @Override
    public synchronized void prepare() throws IOException {
        if (!prepared) {
            String playlist = new String(dataSource.read(url, MAX_PLAYLIST_SIZE), StandardCharsets.UTF_8);
            if (!playlist.startsWith("#EXTM3U")) {
                throw new IOException("not an HLS playlist: " + url);
            }
            double seconds = 0;
            boolean segments = false;
            for (String line : playlist.split("\\r?\\n")) {
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring("#EXTINF:".length());
                    int comma = value.indexOf(',');
                    seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                    segments = true;
                }
            }
            durationUs = segments ? (long) (seconds * 1000000) : ExoPlayer.UNKNOWN_TIME;
            prepared = true;
        }
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }
}
