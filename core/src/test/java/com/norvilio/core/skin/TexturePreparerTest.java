/*
 * Runs TexturePreparer on generated PNGs and GIFs. It checks that legacy 2:1 skins are converted
 * to the square modern layout, the per-layer opacity rules, skin model selection, the HD size cap,
 * and whether animation is kept. The legacy images store each pixel's own x in green and y in
 * blue, so a pixel read back shows where it was copied from.
 */
package com.norvilio.core.skin;

import com.norvilio.core.anim.FrameTimeline;
import com.norvilio.core.testing.TestImages;

import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class TexturePreparerTest {

    /** A legacy skin whose pixel (x, y) encodes its own position, half transparent. */
    private static BufferedImage legacy(int w) {
        BufferedImage img = new BufferedImage(w, w / 2, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < w / 2; y++) {
            for (int x = 0; x < w; x++) {
                // Alpha is 0x70, green is x and blue is y; both fit in a byte for the 64 and 128
                // widths used.
                img.setRGB(x, y, 0x70000000 | x << 8 | y);
            }
        }
        return img;
    }

    private static int pixel(FrameTimeline t, int x, int y) {
        // Frame 0 is row-major, so (x, y) sits at index y·width + x.
        return t.frame(0).argb()[y * t.width() + x];
    }

    @Test
    void legacySkinsBecomeModernWithMirroredLimbsAtAnyResolution() {
        // 512 is the resolution cap and true keeps animation, as the later tests show by varying
        // them.
        TexturePreparer preparer = new TexturePreparer(512, true, SkinEra.MODERN);
        FrameTimeline t = preparer.prepareSkin(TestImages.png(legacy(64)), null).timeline();
        // A 64×32 legacy skin becomes 64 pixels tall.
        assertEquals(64, t.height());
        // Right leg front (4..8, 20..32) lands mirrored in the left leg slot at (20..24, 52..64), opaque.
        assertEquals(0xFF000000 | 4 << 8 | 20, pixel(t, 23, 52));
        // Right arm front (44..48, 20..32) lands mirrored at (36..40, 52..64).
        assertEquals(0xFF000000 | 47 << 8 | 31, pixel(t, 36, 63));
        // The head keeps its colour and becomes opaque; the hat layer, not solid, keeps its alpha.
        assertEquals(0xFF000000 | 3 << 8 | 5, pixel(t, 3, 5));
        assertEquals(0x70000000 | 40 << 8 | 5, pixel(t, 40, 5));

        // At 128 wide every region doubles: the right leg front spans (8..16, 40..64) and its
        // mirror spans (40..48, 104..128), so (47, 104) holds source x 8, y 40.
        FrameTimeline hd = preparer.prepareSkin(TestImages.png(legacy(128)), null).timeline();
        assertEquals(128, hd.height());
        assertEquals(0xFF000000 | 8 << 8 | 40, pixel(hd, 47, 104));
    }

    @Test
    void solidSecondLayerIsClearedWhenConverted() {
        // An all-red 64×32 skin has a fully solid hat layer, so conversion clears it. Pixel (40,
        // 5) keeps its RGB with alpha 0, while (10, 10) in the head stays red.
        BufferedImage img = TestImages.filled(64, 32, TestImages.RED);
        FrameTimeline t = new TexturePreparer(512, true, SkinEra.MODERN).prepareSkin(TestImages.png(img), null).timeline();
        assertEquals(0x00FF0000, pixel(t, 40, 5));
        assertEquals(TestImages.RED, pixel(t, 10, 10));
    }

    @Test
    void modelIsTheRequestedOneElseDetected() {
        TexturePreparer preparer = new TexturePreparer(512, true, SkinEra.MODERN);
        byte[] slim = TestImages.png(TestImages.skin(true));
        byte[] wide = TestImages.png(TestImages.skin(false));
        // With null the model is detected from the pixels, and a given model overrides detection;
        // prepareTexture reports no model.
        assertEquals(SkinModel.SLIM, preparer.prepareSkin(slim, null).model());
        assertEquals(SkinModel.WIDE, preparer.prepareSkin(wide, null).model());
        assertEquals(SkinModel.WIDE, preparer.prepareSkin(slim, SkinModel.WIDE).model());
        assertNull(preparer.prepareTexture(slim).model());
    }

    @Test
    void texturesAboveTheHdCapAreRefused() {
        byte[] big = TestImages.png(TestImages.filled(128, 64, TestImages.RED));
        // A 128×64 image is refused with null under a cap of 64 and passes a cap of 128, and a cap
        // of 0 lets it through.
        assertNull(new TexturePreparer(64, true, SkinEra.MODERN).prepareSkin(big, null));
        assertNull(new TexturePreparer(64, true, SkinEra.MODERN).prepareTexture(big));
        assertNotNull(new TexturePreparer(128, true, SkinEra.MODERN).prepareSkin(big, null));
        assertNotNull(new TexturePreparer(0, true, SkinEra.MODERN).prepareTexture(big));
    }

    @Test
    void animationOffKeepsTheFirstFrame() {
        byte[] gif = TestImages.gif(64, 32, true, 10, TestImages.RED, TestImages.GREEN);
        // With animation on, the GIF keeps both frames; with it off, only the first, red frame
        // remains.
        assertEquals(2, new TexturePreparer(512, true, SkinEra.MODERN).prepareTexture(gif).timeline().frameCount());
        FrameTimeline still = new TexturePreparer(512, false, SkinEra.MODERN).prepareTexture(gif).timeline();
        assertEquals(1, still.frameCount());
        assertEquals(TestImages.RED, still.frame(0).argb()[0]);
    }
}
