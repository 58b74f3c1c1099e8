/*
 * Feeds synthetic GIF and APNG bytes from TestImages through Decoders and ApngDecoder. It checks
 * pixels, frame durations, looping and how APNG frames are composed on the canvas. The constants
 * mirror the APNG blend op values (source 0, over 1) and dispose op values (none 0, background 1,
 * previous 2) that ApngDecoder reads.
 */
package com.norvilio.core.image;

import com.norvilio.core.anim.FrameTimeline;
import com.norvilio.core.testing.TestImages;
import com.norvilio.core.testing.TestImages.ApngFrame;

import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DecodersTest {

    private static final int SOURCE = 0;
    private static final int OVER = 1;
    private static final int NONE = 0;
    private static final int BACKGROUND = 1;
    private static final int PREVIOUS = 2;

    @Test
    void gifFramesKeepTheirOwnPixelsAndTiming() {
        // These are three 4×2 frames with a delay of 20, and frame 1 is expected to last 200 ms;
        // index 7 is the last pixel of a 4×2 frame.
        FrameTimeline t = Decoders.decode(TestImages.gif(4, 2, true, 20, TestImages.RED, TestImages.GREEN, TestImages.BLUE));
        assertEquals(3, t.frameCount());
        assertEquals(TestImages.RED, t.frame(0).argb()[0]);
        assertEquals(TestImages.GREEN, t.frame(1).argb()[7]);
        assertEquals(TestImages.BLUE, t.frame(2).argb()[0]);
        assertEquals(200, t.frame(1).durationMillis());
        assertTrue(t.loop());
        // Three 200 ms frames loop every 600 ms, so 850 ms falls 250 ms into the second pass,
        // inside frame 1.
        assertEquals(1, t.frameIndexAtElapsed(850));

        FrameTimeline once = Decoders.decode(TestImages.gif(4, 2, false, 1, TestImages.RED, TestImages.GREEN));
        assertFalse(once.loop());
        // A delay of 1 comes out as 100 ms; without looping, an elapsed time past the end stays on
        // the last frame, index 1.
        assertEquals(100, once.frame(0).durationMillis());
        assertEquals(1, once.frameIndexAtElapsed(10_000));
    }

    @Test
    void apngFramesAreComposedWithBlendAndDisposeOps() {
        BufferedImage half = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        half.setRGB(0, 0, 0x80FFFFFF);
        byte[] data = TestImages.apng(4, 1, 0,
                new ApngFrame(TestImages.filled(4, 1, TestImages.RED), 0, 0, 1, 10, NONE, SOURCE),
                new ApngFrame(TestImages.filled(1, 1, TestImages.GREEN), 1, 0, 0, 0, PREVIOUS, SOURCE),
                new ApngFrame(half, 2, 0, 25, 1000, BACKGROUND, OVER),
                new ApngFrame(TestImages.filled(1, 1, TestImages.BLUE), 3, 0, 1, 2, NONE, OVER));
        FrameTimeline t = Decoders.decode(data);
        assertEquals(4, t.frameCount());
        assertTrue(t.loop());
        // Durations follow delay_num·1000/delay_den: 1/10 gives 100 ms, 0/0 gives 0 because a zero
        // denominator counts as 100, 25/1000 gives 25, and 1/2 gives 500.
        assertEquals(100, t.frame(0).durationMillis());
        assertEquals(0, t.frame(1).durationMillis());
        assertEquals(25, t.frame(2).durationMillis());
        assertEquals(500, t.frame(3).durationMillis());
        // Green is drawn at x=1 over the red that frame 0 left, since frame 0 disposes with none.
        assertEquals(TestImages.GREEN, t.frame(1).argb()[1]);
        // Frame 1 was disposed to the previous canvas; frame 2 blends white at half alpha over red
        // and its empty pixel leaves red.
        int[] f2 = t.frame(2).argb();
        // Red is back at x=1 because frame 1's PREVIOUS dispose restored the canvas saved before
        // the green was drawn.
        assertEquals(TestImages.RED, f2[1]);
        // Over-blending 0x80FFFFFF onto opaque red gives sa=128, da=255·127/255=127 and a=255. Red
        // stays (255·128+255·127)/255=255, while green and blue become 255·128/255=128, giving
        // 0xFFFF8080.
        assertEquals(0xFFFF8080, f2[2], Integer.toHexString(f2[2]));
        assertEquals(TestImages.RED, f2[3]);
        // Frame 2's region was cleared to transparent background.
        int[] f3 = t.frame(3).argb();
        assertEquals(0, f3[2]);
        assertEquals(TestImages.BLUE, f3[3]);
        // Pixel 0 still holds frame 0's red, since no later frame drew there or cleared it.
        assertEquals(TestImages.RED, f3[0]);
    }

    @Test
    void brokenApngFallsBackToItsStillFrameAndGarbageFails() {
        // ApngDecoder alone is expected to throw on these bytes, while Decoders recovers a single
        // still frame that is red like the first image.
        byte[] data = TestImages.apng(2, 1, 1,
                new ApngFrame(TestImages.filled(2, 1, TestImages.RED), 0, 0, 1, 10, NONE, SOURCE),
                new ApngFrame(TestImages.filled(2, 1, TestImages.GREEN), 1, 0, 1, 10, NONE, SOURCE));
        assertThrows(ImageDecodeException.class, () -> new ApngDecoder().decode(data));
        FrameTimeline still = Decoders.decode(data);
        assertEquals(1, still.frameCount());
        assertEquals(TestImages.RED, still.frame(0).argb()[1]);
        // A GIF header with nothing after it and 20 zero bytes must both fail as
        // ImageDecodeException rather than any other exception type.
        assertThrows(ImageDecodeException.class, () -> Decoders.decode(new byte[] {'G', 'I', 'F', '8', '9', 'a', 0, 0}));
        assertThrows(ImageDecodeException.class, () -> Decoders.decode(new byte[20]));
    }
}
