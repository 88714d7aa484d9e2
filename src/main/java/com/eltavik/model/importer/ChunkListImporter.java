/*
 * Reads a play descriptor holding a play uuid, a duration and a list of encoded streams. update
 * copies these onto a ChunkList, taking the stream URL from the first MP3 entry served over HLS.
 */
package com.eltavik.model.importer;

import com.eltavik.model.ChunkList;
import com.google.gson.annotations.SerializedName;

public class ChunkListImporter extends Importer<ChunkList> {
    private final static String TAG = "ChunkListImporter";

    @SerializedName("play_uuid")
    private String playUuid;

    @SerializedName("urls")
    private Format[] formats;

    private double duration;

    /**
     * Returns the first entry whose codec is mp3 and whose type is hls, or null if there is none;
     * formats and each entry's codec and type must be non-null.
     */
    private Format findBestFormat() {
        Format bestFound = null;
        for (Format format : formats) {
            if (format.codec.equals("mp3")) {
                if (format.type.equals("hls")) {
                    bestFound = format;
                    break;
                }
            }
        }
        return bestFound;
    }

    @Override
    public void update(ChunkList item) {
        item.duration = duration;
        item.playUuid = playUuid;
        Format format = findBestFormat();
        if (format != null) {
            String src = format.source;
            if (src.startsWith("//"))
                src = "https:" + src;
            item.url = src;
        }
    }

    private static class Format {

        @SerializedName("src")
        String source;

        String codec;

        String type;

        String bitrate;
    }
}
