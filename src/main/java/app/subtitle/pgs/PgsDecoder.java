package app.subtitle.pgs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import n0.b_2;

import o0.a0_2;
import o0.o0_2;

import x1.c_2;
import x1.d_2;

public final class PgsDecoder extends c_2 {

    private final a0_2 inputBuffer = new a0_2();
    private final a0_2 outputBuffer = new a0_2();
    private final SegmentParser segmentParser = new SegmentParser();

    private java.util.zip.Inflater inflater;

    public PgsDecoder() {
        super("PgsDecoder");
    }

    @Override
    protected d_2 A(byte[] data, int size, boolean reset) {
        inputBuffer.S(data, size);

        inflateIfCompressed(inputBuffer);

        // Cleared per call so state from an earlier sample cannot leak into this one.
        segmentParser.reset();
        ArrayList<b_2> cues = new ArrayList<>();

        while (inputBuffer.a() >= 3) {
            b_2 cue = readSegment(inputBuffer, segmentParser);
            if (cue != null) {
                cues.add(cue);
            }
        }

        return new StaticSubtitle(Collections.unmodifiableList(cues));
    }

    private void inflateIfCompressed(a0_2 buffer) {
        // 0x78 is the zlib header byte
        if (buffer.a() > 0 && buffer.j() == 120) {
            if (inflater == null) {
                inflater = new java.util.zip.Inflater();
            }
            // Input is replaced only when o0_2.s0 returns true; otherwise the original bytes are
            // parsed.
            if (o0_2.s0(buffer, outputBuffer, inflater)) {
                buffer.S(outputBuffer.e(), outputBuffer.g());
            }
        }
    }

    private static b_2 readSegment(a0_2 buffer, SegmentParser parser) {
        int limit = buffer.g();
        int typeId = buffer.H();
        int length = buffer.N();
        int nextPosition = buffer.f() + length;

        // A segment whose declared length runs past the limit is dropped without parsing.
        if (nextPosition > limit) {
            buffer.U(limit);
            return null;
        }

        b_2 cue = null;
        switch (typeId) {
            case 22:
                parser.parseDisplaySection(buffer, length);
                break;
            case 20:
                parser.parsePaletteSection(buffer, length);
                break;
            case 21:
                parser.parseObjectSection(buffer, length);
                break;
            case 128:
                // Type 128 builds a cue from what earlier segments stored, then clears that state
                // so the next set starts empty.
                cue = parser.buildCue();
                parser.reset();
                break;
            default:
                break;
        }

        // Set to nextPosition whatever the section parser read, so skipped or short sections do
        // not shift the next segment.
        buffer.U(nextPosition);
        return cue;
    }

    private static final class SegmentParser {

        private final a0_2 objectData = new a0_2();
        private final int[] palette = new int[256];

        private int videoWidth;
        private int videoHeight;
        private boolean hasPalette;
        private int windowX;
        private int windowY;
        private int objectWidth;
        private int objectHeight;

        public b_2 buildCue() {
            // Null unless both sizes are non-zero, a palette arrived and objectData is non-empty
            // with f() equal to g(), so no cue is built from missing sections.
            if (videoWidth == 0 || videoHeight == 0
                    || objectWidth == 0 || objectHeight == 0
                    || objectData.g() == 0
                    || objectData.f() != objectData.g()
                    || !hasPalette) {
                return null;
            }

            objectData.U(0);

            // run-length encoded pixel data
            int[] pixels = new int[objectWidth * objectHeight];
            int pixelIndex = 0;
            while (pixelIndex < pixels.length && objectData.a() > 0) {
                int paletteIndex = objectData.H();
                if (paletteIndex != 0) {
                    pixels[pixelIndex++] = palette[paletteIndex];
                } else {
                    int flags = objectData.H();
                    if (flags == 0) continue;

                    int length;
                    // Bit 6 clear gives a 6-bit length; set, the next value supplies the low bits:
                    // 0x45 then 0x10 gives (5 << 8) | 16 = 1296 pixels.
                    if ((flags & 64) == 0) {
                        length = flags & 63;
                    } else {
                        length = ((flags & 63) << 8) | objectData.H();
                    }

                    // Bit 7 set takes the run color from the palette; clear gives 0, which as ARGB
                    // is fully transparent.
                    int colorIndex = (flags & 128) == 0 ? 0 : palette[objectData.H()];
                    length = Math.min(length, pixels.length - pixelIndex);
                    Arrays.fill(pixels, pixelIndex, pixelIndex + length, colorIndex);
                    pixelIndex += length;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(pixels, objectWidth, objectHeight,
                    Bitmap.Config.ARGB_8888);

            // Position and size become fractions of the video size: windowX 960 on a 1920 wide
            // video gives 0.5.
            return new b_2.b_3()
                    .f(bitmap)
                    .k((float) windowX / videoWidth)
                    .l(0)
                    .h((float) windowY / videoHeight, 0)
                    .i(0)
                    .n((float) objectWidth / videoWidth)
                    .g((float) objectHeight / videoHeight)
                    .a();
        }

        public void reset() {
            videoWidth = 0;
            videoHeight = 0;
            windowX = 0;
            windowY = 0;
            objectWidth = 0;
            objectHeight = 0;
            objectData.Q(0);
            hasPalette = false;
        }

        private void parseObjectSection(a0_2 buffer, int length) {
            if (length < 4) return;
            buffer.V(3);

            // Only fragments with bit 0x80 carry the total size and dimensions; others go straight
            // to copying data.
            boolean lastInSequence = (buffer.H() & 0x80) != 0;
            length -= 4;

            if (lastInSequence) {
                if (length < 7) return;
                int totalSize = buffer.K();
                if (totalSize < 4) return;

                objectWidth = buffer.N();
                objectHeight = buffer.N();

                // objectData gets totalSize minus 4, e.g. 1004 gives 1000; the 7 subtracted from
                // length covers the fields just read.
                objectData.Q(totalSize - 4);
                length -= 7;
            }

            int position = objectData.f();
            int limit = objectData.g();
            if (position < limit && length > 0) {
                int bytesToRead = Math.min(length, limit - position);
                buffer.l(objectData.e(), position, bytesToRead);
                objectData.U(position + bytesToRead);
            }
        }

        private void parseDisplaySection(a0_2 buffer, int length) {
            if (length < 19) return;
            videoWidth = buffer.N();
            videoHeight = buffer.N();

            buffer.V(11);
            windowX = buffer.N();
            windowY = buffer.N();
        }

        private void parsePaletteSection(a0_2 buffer, int length) {
            // Length must be 2 plus 5 per entry: 17 gives 17 / 5 = 3 entries.
            if (length % 5 != 2) return;

            buffer.V(2);
            Arrays.fill(palette, 0);

            int colorCount = length / 5;
            for (int i = 0; i < colorCount; i++) {
                int index = buffer.H();
                int y = buffer.H();
                int cr = buffer.H();
                int cb = buffer.H();
                int a = buffer.H();

                // YCrCb to ARGB
                double yd = y;
                double crd = cr - 128;
                double cbd = cb - 128;

                // Chroma is centred on 128 and channels clamped to 0..255: y 200 with cr and cb at
                // 128 gives gray 200.
                int r = o0_2.q((int) (yd + crd * 1.402), 0, 255);
                int g = o0_2.q((int) (yd - cbd * 0.34414 - crd * 0.71414), 0, 255);
                int blue = o0_2.q((int) (yd + cbd * 1.772), 0, 255);

                palette[index] = (a << 24) | (r << 16) | (g << 8) | blue;
            }
            hasPalette = true;
        }
    }
}
