/*
 * Stand-in for the app's REST server (not part of the app): the files it serves besides JSON,
 * written in code: a plain one-colour PNG, an mp4 header (ftyp + moov with mvhd and trak/tkhd)
 * carrying a video's duration and size, and an HLS playlist made from a track's duration.
 */
package com.eltavik.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class StubFiles {
    /** Length of a full HLS segment, in seconds. */
    static final int SEGMENT = 10;

    private StubFiles() {
    }

    /** A size x size PNG, 8-bit RGB, every pixel the colour rgb (0xRRGGBB). */
    static byte[] png(int size, int rgb) {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        try {
            ihdr.writeInt(size);
            ihdr.writeInt(size);
            ihdr.write(new byte[] {8, 2, 0, 0, 0}); // depth 8, RGB, deflate, no filter, no interlace
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(name);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /**
     * The head of an mp4 file: ftyp, then moov holding mvhd (timescale 1000, duration in ms) and
     * one trak whose tkhd gives the width and height in 16.16 fixed point. No media data follows.
     */
    static byte[] mp4(int width, int height, double seconds) {
        int duration = (int) Math.round(seconds * 1000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, 24, "ftyp");
        out.writeBytes("isom".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 0x200);
        out.writeBytes("isommp41".getBytes(StandardCharsets.US_ASCII));
        box(out, 8 + 108 + 8 + 92, "moov");
        box(out, 108, "mvhd");
        ints(out, 0, 0, 0, 1000, duration, 0x00010000); // version+flags, created, modified, timescale, duration, rate
        out.write(1); // volume 1.0 (8.8)
        out.write(0);
        out.writeBytes(new byte[10]);
        matrix(out);
        out.writeBytes(new byte[24]); // pre_defined
        writeInt(out, 2); // next track id
        box(out, 8 + 92, "trak");
        box(out, 92, "tkhd");
        ints(out, 7, 0, 0, 1, 0, duration, 0, 0); // flags enabled|in movie|in preview, track id 1
        out.writeBytes(new byte[8]); // layer, alternate group, volume, reserved
        matrix(out);
        ints(out, width << 16, height << 16);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, int size, String type) {
        writeInt(out, size);
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
    }

    private static void ints(ByteArrayOutputStream out, int... values) {
        for (int v : values) {
            writeInt(out, v);
        }
    }

    private static void matrix(ByteArrayOutputStream out) {
        ints(out, 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000);
    }

    /** Number of segments a track of this length is cut into. */
    static int segments(double seconds) {
        return Math.max(1, (int) Math.ceil(seconds / SEGMENT));
    }

    /** A finished (VOD) HLS playlist of SEGMENT-second parts, the last one shorter. */
    static String m3u8(String trackUuid, double seconds) {
        StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        int n = segments(seconds);
        for (int i = 0; i < n; i++) {
            double length = Math.min(SEGMENT, seconds - i * SEGMENT);
            s.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n%s/%d.ts\n", length, trackUuid, i));
        }
        return s.append("#EXT-X-ENDLIST\n").toString();
    }

    /** One MPEG-TS null packet: what a segment holds here (nothing is decoded). */
    static byte[] tsSegment() {
        byte[] packet = new byte[188];
        packet[0] = 0x47;
        packet[1] = 0x1f;
        packet[2] = (byte) 0xff;
        packet[3] = 0x10;
        for (int i = 4; i < packet.length; i++) {
            packet[i] = (byte) 0xff;
        }
        return packet;
    }
}
