/*
 * Robolectric tests that build PGS display sets byte by byte, decode them with PgsDecoder and
 * check the resulting bitmap cue, and that truncated input yields no cue. segment writes one
 * header and body, and displaySet chains the segments into one set.
 */
package app.subtitle.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.media3.common.text.Cue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PgsDecoderTest {

    /**
     * The header is one type byte and a two-byte big-endian length; declaredLength is written as
     * given, so it can claim more bytes than body supplies.
     */
    private static void segment(ByteArrayOutputStream out, int type, int declaredLength, int... body) {
        out.write(type);
        out.write(declaredLength >> 8);
        out.write(declaredLength);
        for (int b : body) out.write(b);
    }

    /** Display 100x50 with the window at (50,25), a one-colour palette, a 2x2 object, end of set. */
    private static byte[] displaySet(boolean truncateObject) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        segment(out, 0x16, 19, 0, 100, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 25);
        segment(out, 0x14, 7, 0, 0, 1, 255, 128, 128, 255);
        int[] object = {0, 1, 0, 0x80, 0, 0, 8, 0, 2, 0, 2, 1, 1, 1, 1};
        // The truncated form declares 40 bytes though only 15 follow and leaves out the end
        // segment, so the object runs past the data.
        segment(out, 0x15, truncateObject ? 40 : object.length, object);
        if (!truncateObject) segment(out, 0x80, 0);
        return out.toByteArray();
    }

    private static List<Cue> decode(byte[] data) throws Exception {
        return new PgsDecoder().decode(data, data.length, true).getCues(0);
    }

    @Test
    public void decodesDisplaySetIntoBitmapCueAtWindowPosition() throws Exception {
        List<Cue> cues = decode(displaySet(false));

        assertEquals(1, cues.size());
        Cue cue = cues.get(0);
        Bitmap bitmap = cue.bitmap;
        assertEquals(2, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(0xFFFFFFFF, bitmap.getPixel(1, 1));
        assertEquals(0.5f, cue.position, 1e-6);
        assertEquals(0.5f, cue.line, 1e-6);
        assertEquals(0.02f, cue.size, 1e-6);
        assertEquals(0.04f, cue.bitmapHeight, 1e-6);
    }

    @Test
    public void segmentRunningPastTheDataIsDroppedWithoutCue() throws Exception {
        byte[] data = displaySet(true);
        assertTrue(decode(data).isEmpty());
        // Two bytes hold only the type and half of the length field.
        assertTrue(decode(Arrays.copyOf(data, 2)).isEmpty());
    }
}
