// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.upstream.DefaultUriDataSource): reads the first bytes of a
// media over HTTP, which is all the stand-in player looks at.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultUriDataSource {
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    /** GETs url and returns at most maxLength bytes of its body; an answer other than 2xx throws. */
    public byte[] read(String url, int maxLength) throws IOException {
        // Only URLs that java.net.URL opens are read here, whereas ExoPlayer's class also serves
        // asset, content and file URIs.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while (out.size() < maxLength
                        && (read = in.read(buffer, 0, Math.min(buffer.length, maxLength - out.size()))) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
