// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.extractor.mp4.Mp4Extractor): reads the duration from the
// movie header box (mvhd) and the video size from the first track header box (tkhd) with one.
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.extractor.Extractor;

import java.nio.ByteBuffer;

public class Mp4Extractor extends Extractor {

    @Override
    protected void read(byte[] header) {
        // Only the bytes given are searched, so a moov box after a long mdat is never reached;
        // ExoPlayer's extractor seeks on to it.
        readBoxes(ByteBuffer.wrap(header), 0, header.length);
    }

    private void readBoxes(ByteBuffer data, int start, int end) {
        int position = start;
        while (position + 8 <= end) {
            long size = data.getInt(position) & 0xFFFFFFFFL;
            int type = data.getInt(position + 4);
            int headerSize = 8;
            if (size == 1) {
                if (position + 16 > end) {
                    return;
                }
                size = data.getLong(position + 8);
                headerSize = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < headerSize) {
                return;
            }
            // A box running past the bytes read is only looked into as far as it is there.
            int boxEnd = (int) Math.min(end, position + size);
            int body = position + headerSize;
            if (type == box("moov") || type == box("trak")) {
                readBoxes(data, body, boxEnd);
            } else if (type == box("mvhd") && body + 32 <= boxEnd) {
                boolean v1 = data.get(body) == 1;
                long timescale = data.getInt(body + (v1 ? 20 : 12)) & 0xFFFFFFFFL;
                long duration = v1 ? data.getLong(body + 24) : data.getInt(body + 16) & 0xFFFFFFFFL;
                if (timescale > 0) {
                    durationUs = duration * 1000000L / timescale;
                }
            } else if (type == box("tkhd") && width == 0) {
                // width and height are 16.16 fixed point, the last eight bytes of the box
                int sizeAt = body + (data.get(body) == 1 ? 88 : 76);
                if (sizeAt + 8 <= boxEnd) {
                    width = data.getInt(sizeAt) >>> 16;
                    height = data.getInt(sizeAt + 4) >>> 16;
                }
            }
            position = (int) Math.min(Integer.MAX_VALUE, position + size);
        }
    }

    private static int box(String type) {
        return type.charAt(0) << 24 | type.charAt(1) << 16 | type.charAt(2) << 8 | type.charAt(3);
    }
}
