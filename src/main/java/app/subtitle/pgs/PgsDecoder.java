/*
 * Decodes one sample of bitmap subtitle data into cues. The bytes are inflated first when
 * compressed, then read as a run of segments, each a type byte, a two-byte length and a payload.
 * SegmentParser collects the display size and window position, a palette and the object pixel data
 * from their segments, and on the end segment turns them into one bitmap Cue and resets. decode
 * wraps every cue built from the sample in a StaticSubtitle.
 */
package app.subtitle.pgs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import androidx.media3.common.text.Cue;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;

import androidx.media3.extractor.text.SimpleSubtitleDecoder;
import androidx.media3.extractor.text.Subtitle;

public final class PgsDecoder extends SimpleSubtitleDecoder {

    /**
     * Both buffers and the inflater are reused across decode calls; the inflater is created on
     * first need.
     */
    private final ParsableByteArray inputBuffer = new ParsableByteArray();
    private final ParsableByteArray outputBuffer = new ParsableByteArray();
    private final SegmentParser segmentParser = new SegmentParser();

    private java.util.zip.Inflater inflater;

    public PgsDecoder() {
        super("PgsDecoder");
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) {
        inputBuffer.reset(data, size);

        inflateIfCompressed(inputBuffer);

        // Clears what a previous sample left, so sections never combine across calls.
        segmentParser.reset();
        ArrayList<Cue> cues = new ArrayList<>();

        // Three bytes is the smallest segment header, so one or two trailing bytes are ignored.
        while (inputBuffer.bytesLeft() >= 3) {
            Cue cue = readSegment(inputBuffer, segmentParser);
            if (cue != null) {
                cues.add(cue);
            }
        }

        return new StaticSubtitle(Collections.unmodifiableList(cues));
    }

    private void inflateIfCompressed(ParsableByteArray buffer) {
        // 0x78 is the zlib header byte
        if (buffer.bytesLeft() > 0 && buffer.peekUnsignedByte() == 120) {
            if (inflater == null) {
                inflater = new java.util.zip.Inflater();
            }
            // Input is replaced only when Util.inflate returns true; otherwise the original bytes are
            // parsed.
            if (Util.inflate(buffer, outputBuffer, inflater)) {
                buffer.reset(outputBuffer.getData(), outputBuffer.limit());
            }
        }
    }

    /**
     * Reads one segment and always leaves the position at its end or at the limit, so the loop in
     * decode advances. Example: a header at position 0 with length 10 puts the payload at 3..12
     * and nextPosition at 13; a length running past the limit jumps to the limit and yields no
     * cue.
     */
    private static Cue readSegment(ParsableByteArray buffer, SegmentParser parser) {
        int limit = buffer.limit();
        int typeId = buffer.readUnsignedByte();
        int length = buffer.readUnsignedShort();
        int nextPosition = buffer.getPosition() + length;

        if (nextPosition > limit) {
            buffer.setPosition(limit);
            return null;
        }

        Cue cue = null;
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
                cue = parser.buildCue();
                // Resetting after the cue means the next set of segments starts with no sizes,
                // palette or pixels.
                parser.reset();
                break;
            default:
                break;
        }

        // Jumping to nextPosition keeps the stream aligned even when a parser returned early or
        // read only part of the payload.
        buffer.setPosition(nextPosition);
        return cue;
    }

    private static final class SegmentParser {

        /**
         * Holds the pixel data of one object; its limit is the size announced in the segment that
         * carries it, and its position counts the bytes copied so far across segments.
         */
        private final ParsableByteArray objectData = new ParsableByteArray();
        /**
         * ARGB colours indexed by an unsigned byte, so 256 entries cover every index.
         */
        private final int[] palette = new int[256];

        private int videoWidth;
        private int videoHeight;
        private boolean hasPalette;
        private int windowX;
        private int windowY;
        private int objectWidth;
        private int objectHeight;

        public Cue buildCue() {
            // Null unless both sizes are non-zero, a palette arrived and objectData is non-empty
            // with getPosition() equal to limit(), so no cue is built from missing sections.
            if (videoWidth == 0 || videoHeight == 0
                    || objectWidth == 0 || objectHeight == 0
                    || objectData.limit() == 0
                    || objectData.getPosition() != objectData.limit()
                    || !hasPalette) {
                return null;
            }

            // Rewinds to read the pixel data from its start.
            objectData.setPosition(0);

            // run-length encoded pixel data
            int[] pixels = new int[objectWidth * objectHeight];
            int pixelIndex = 0;
            while (pixelIndex < pixels.length && objectData.bytesLeft() > 0) {
                int paletteIndex = objectData.readUnsignedByte();
                // A non-zero byte is one pixel in that palette colour; a zero byte starts a run
                // whose flags byte sets its form.
                if (paletteIndex != 0) {
                    pixels[pixelIndex++] = palette[paletteIndex];
                } else {
                    int flags = objectData.readUnsignedByte();
                    // A zero flags byte writes no pixels.
                    if (flags == 0) continue;

                    int length;
                    // Bit 64 selects a 14-bit length from the low six bits and the next byte; bit
                    // 128 takes the colour from the palette entry in the following byte, else 0,
                    // fully transparent. Example: 0, 0xC1, 0x02, 0x05 gives a run of 258 pixels of
                    // palette[5].
                    if ((flags & 64) == 0) {
                        length = flags & 63;
                    } else {
                        length = ((flags & 63) << 8) | objectData.readUnsignedByte();
                    }

                    int colorIndex = (flags & 128) == 0 ? 0 : palette[objectData.readUnsignedByte()];
                    // Clamped so a run never writes past the end of the array; pixels never
                    // reached stay 0.
                    length = Math.min(length, pixels.length - pixelIndex);
                    Arrays.fill(pixels, pixelIndex, pixelIndex + length, colorIndex);
                    pixelIndex += length;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(pixels, objectWidth, objectHeight,
                    Bitmap.Config.ARGB_8888);

            // Position and size are fractions of the video size. Example: windowX 480 with
            // videoWidth 1920 gives position 0.25.
            return new Cue.Builder()
                    .setBitmap(bitmap)
                    .setPosition((float) windowX / videoWidth)
                    .setPositionAnchor(Cue.ANCHOR_TYPE_START)
                    .setLine((float) windowY / videoHeight, Cue.LINE_TYPE_FRACTION)
                    .setLineAnchor(Cue.ANCHOR_TYPE_START)
                    .setSize((float) objectWidth / videoWidth)
                    .setBitmapHeight((float) objectHeight / videoHeight)
                    .build();
        }

        public void reset() {
            videoWidth = 0;
            videoHeight = 0;
            windowX = 0;
            windowY = 0;
            objectWidth = 0;
            objectHeight = 0;
            objectData.reset(0);
            hasPalette = false;
        }

        /**
         * Skips three bytes, then reads a flags byte whose top bit marks the segment carrying the
         * 24-bit total size and the object width and height; that size counts those four bytes, so
         * 1004 gives a 1000-byte buffer. The payload is then appended at objectData's position,
         * capped at its free space, so a later segment without the bit continues the copy.
         */
        private void parseObjectSection(ParsableByteArray buffer, int length) {
            if (length < 4) return;
            buffer.skipBytes(3);

            boolean lastInSequence = (buffer.readUnsignedByte() & 0x80) != 0;
            length -= 4;

            if (lastInSequence) {
                if (length < 7) return;
                int totalSize = buffer.readUnsignedInt24();
                if (totalSize < 4) return;

                objectWidth = buffer.readUnsignedShort();
                objectHeight = buffer.readUnsignedShort();

                objectData.reset(totalSize - 4);
                length -= 7;
            }

            int position = objectData.getPosition();
            int limit = objectData.limit();
            if (position < limit && length > 0) {
                int bytesToRead = Math.min(length, limit - position);
                buffer.readBytes(objectData.getData(), position, bytesToRead);
                objectData.setPosition(position + bytesToRead);
            }
        }

        private void parseDisplaySection(ParsableByteArray buffer, int length) {
            // 19 bytes covers what is read: 2 + 2 for the video size, 11 skipped, 2 + 2 for the
            // window position.
            if (length < 19) return;
            videoWidth = buffer.readUnsignedShort();
            videoHeight = buffer.readUnsignedShort();

            buffer.skipBytes(11);
            windowX = buffer.readUnsignedShort();
            windowY = buffer.readUnsignedShort();
        }

        private void parsePaletteSection(ParsableByteArray buffer, int length) {
            // The payload is two skipped bytes then five bytes per entry, so length must be 5n +
            // 2; 12 gives 12 / 5 = 2 entries.
            if (length % 5 != 2) return;

            buffer.skipBytes(2);
            // Entries not named in this segment become 0.
            Arrays.fill(palette, 0);

            int colorCount = length / 5;
            for (int i = 0; i < colorCount; i++) {
                int index = buffer.readUnsignedByte();
                int y = buffer.readUnsignedByte();
                int cr = buffer.readUnsignedByte();
                int cb = buffer.readUnsignedByte();
                int a = buffer.readUnsignedByte();

                // YCrCb to ARGB
                double yd = y;
                double crd = cr - 128;
                double cbd = cb - 128;

                // Each channel is clamped to 0..255; y 128 with cr and cb 128 gives grey 128, 128,
                // 128.
                int r = Util.constrainValue((int) (yd + crd * 1.402), 0, 255);
                int g = Util.constrainValue((int) (yd - cbd * 0.34414 - crd * 0.71414), 0, 255);
                int blue = Util.constrainValue((int) (yd + cbd * 1.772), 0, 255);

                palette[index] = (a << 24) | (r << 16) | (g << 8) | blue;
            }
            hasPalette = true;
        }
    }
}
