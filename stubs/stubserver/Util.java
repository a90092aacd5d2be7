/*
 * Serves a small server with JSON text, URL-form decoding and tiny media files built in memory.
 * The JSON writer recurses through maps and collections and writes nulls as empty strings. The
 * form parser keeps a malformed escape as raw text instead of failing. The WAV data stays zero
 * because a fresh ByteBuffer is zero-filled. The Matroska builder gathers clusters and their
 * offsets first. It then nests every element through el, which always writes a fixed-width size.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/** JSON text, form decoding and the small media files of the stand-in. */
final class Util {
    private Util() {}

    /** An ordered JSON object from key, value, key, value... */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Maps and collections become objects and arrays; every other value is written as a string. */
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                sep = ",";
                string(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object x : (Collection<?>) o) {
                b.append(sep);
                sep = ",";
                write(b, x);
            }
            b.append(']');
        } else {
            string(b, o == null ? "" : String.valueOf(o));
        }
    }

    private static void string(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }

    /** Adds the pairs of a URL-encoded UTF-8 string (query or form body) to p. */
    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A 96x144 PNG of one colour picked from the name. */
    static byte[] png(String name) {
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.8f);
        BufferedImage img = new BufferedImage(96, 144, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 144; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** One second of silence: 8 kHz, 16-bit mono PCM WAV. */
    static byte[] wav() {
        int n = 8000 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(n);
        return b.array();
    }

    /** A two-cue SubRip file naming the media it belongs to. */
    static byte[] srt(String name) {
        return ("1\n00:00:00,000 --> 00:00:00,500\nزیرنویس آزمایشی\n\n2\n00:00:00,500 --> 00:00:01,000\n"
                + name + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A minute-long Matroska file with two AAC-LC audio tracks (8 kHz mono, one short silent frame
     * repeated): Persian "دوبله فارسی" (default) and English "English", with cues so it can seek. With subtitles
     * it also declares two text tracks without cues: Persian "فارسی" and English "English" (default).
     */
    static byte[] mkv(boolean subtitles) {
        byte[] silent = {0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c};
        ByteArrayOutputStream clusters = new ByteArrayOutputStream();
        ByteArrayOutputStream cluster = new ByteArrayOutputStream();
        java.util.List<long[]> cues = new java.util.ArrayList<>();
        int frames = 60 * 8000 / 1024 + 1, clusterTime = 0;
        for (int f = 0; f <= frames; f++) {
            int t = f * 1024 * 1000 / 8000;
            if (f == frames || t - clusterTime >= 10000) {
                cues.add(new long[]{clusterTime, clusters.size()});
                clusters.writeBytes(el(0x1F43B675, el(0xE7, uint(clusterTime)), cluster.toByteArray()));
                cluster.reset();
                clusterTime = t;
            }
            for (int track = 1; track <= 2 && f < frames; track++) {
                cluster.writeBytes(el(0xA3, new byte[]{(byte) (0x80 | track), (byte) ((t - clusterTime) >> 8),
                        (byte) (t - clusterTime), (byte) 0x80}, silent));
            }
        }
        byte[] info = el(0x1549A966, el(0x2AD7B1, uint(1000000)), el(0x4489, ByteBuffer.allocate(8).putDouble(60000).array()));
        byte[] tracks = subtitles ? el(0x1654AE6B, audioTrack(1, "per", "دوبله فارسی"), audioTrack(2, "eng", "English"),
                textTrack(3, "per", "فارسی", false), textTrack(4, "eng", "English", true))
                : el(0x1654AE6B, audioTrack(1, "per", "دوبله فارسی"), audioTrack(2, "eng", "English"));
        // The cues are measured once with offset zero, before their real positions are known. This
        // works because uint and el always emit fixed-width numbers, so the length cannot change
        // when the real offset is filled in.
        int cuesSize = el(0x1C53BB6B, cuePoints(cues, 0)).length;
        byte[] segment = el(0x18538067, info, tracks, el(0x1C53BB6B, cuePoints(cues, info.length + tracks.length + cuesSize)),
                clusters.toByteArray());
        byte[] header = el(0x1A45DFA3, el(0x4286, uint(1)), el(0x42F7, uint(1)), el(0x42F2, uint(4)), el(0x42F3, uint(8)),
                el(0x4282, "matroska".getBytes(StandardCharsets.UTF_8)), el(0x4287, uint(4)), el(0x4285, uint(2)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header);
        out.writeBytes(segment);
        return out.toByteArray();
    }

    private static byte[] audioTrack(int number, String language, String name) {
        return el(0xAE, el(0xD7, uint(number)), el(0x73C5, uint(number)), el(0x83, uint(2)), el(0x88, uint(number == 1 ? 1 : 0)),
                el(0x22B59C, language.getBytes(StandardCharsets.UTF_8)), el(0x536E, name.getBytes(StandardCharsets.UTF_8)),
                el(0x86, "A_AAC".getBytes(StandardCharsets.UTF_8)), el(0x63A2, new byte[]{0x15, (byte) 0x88}),
                el(0xE1, el(0xB5, ByteBuffer.allocate(8).putDouble(8000).array()), el(0x9F, uint(1))));
    }

    private static byte[] textTrack(int number, String language, String name, boolean isDefault) {
        return el(0xAE, el(0xD7, uint(number)), el(0x73C5, uint(number)), el(0x83, uint(0x11)), el(0x88, uint(isDefault ? 1 : 0)),
                el(0x22B59C, language.getBytes(StandardCharsets.UTF_8)), el(0x536E, name.getBytes(StandardCharsets.UTF_8)),
                el(0x86, "S_TEXT/UTF8".getBytes(StandardCharsets.UTF_8)));
    }

    /** One cue point per cluster; positions count from the start of the segment's content. */
    private static byte[] cuePoints(java.util.List<long[]> cues, long offset) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (long[] c : cues) {
            o.writeBytes(el(0xBB, el(0xB3, uint(c[0])), el(0xB7, el(0xF7, uint(1)), el(0xF1, uint(offset + c[1])))));
        }
        return o.toByteArray();
    }

    /** An EBML element: its id, its size as an 8-byte number, then its content. */
    private static byte[] el(int id, byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        long n = 0;
        for (byte[] part : parts) n += part.length;
        for (int s = 24; s >= 0; s -= 8) if ((id >>> s) != 0) o.write(id >>> s);
        o.write(1);
        for (int s = 48; s >= 0; s -= 8) o.write((int) (n >>> s));
        for (byte[] part : parts) o.writeBytes(part);
        return o.toByteArray();
    }

    private static byte[] uint(long v) {
        return ByteBuffer.allocate(8).putLong(v).array();
    }
}
