package com.norvilio.core.skin;

import com.norvilio.core.image.PixelData;

/**
 * Target-agnostic skin conversion: layout conversion ({@link #toModern}/{@link #toLegacy}),
 * also for HD skins, and model detection ({@link #detectModel}). No image codec dependency;
 * callers hand in an {@link PixelData} and get one back. The era decision (which direction to
 * normalize) is the caller's job.
 */
public final class SkinNormalizer {

    private SkinNormalizer() {
    }

    /** True when the image has the legacy 2:1 (width:height) layout. */
    public static boolean isLegacy(PixelData image) {
        // Only the ratio is checked, not a multiple of 64. A 64x32 image counts as legacy and a
        // 64x64 one does not.
        return image.height() * 2 == image.width();
    }

    /**
     * Converts a modern or HD skin to the legacy layout. A legacy input is returned
     * unchanged; an unrecognized shape passes through untouched.
     */
    public static PixelData toLegacy(PixelData src) {
        int w = src.width();
        int h = src.height();
        // For example, 64x32 is returned as is, 128x128 becomes 128x64, and 64x48 is left
        // untouched.
        if (h * 2 == w) {
            return src;                                // already legacy
        }
        if (h != w || w % 64 != 0) {
            return src;                                // not a recognizable skin: leave as-is
        }

        // The legacy layout is the top half of the modern one. For example, 128x128 keeps 128x64,
        // which is 8192 pixels.
        int legacyHeight = w / 2;                      // keep the top half
        int[] out = new int[w * legacyHeight];
        // Rows are contiguous, so the first out.length entries are exactly the top legacyHeight
        // rows.
        System.arraycopy(src.argb(), 0, out, 0, out.length);
        return new PixelData(w, legacyHeight, out);
    }

    /**
     * Converts a legacy or HD legacy skin to the modern square layout. A square input is
     * returned unchanged; an unrecognized shape passes through.
     */
    public static PixelData toModern(PixelData src) {
        int w = src.width();
        int h = src.height();
        if (h == w) {
            return src;                                // already modern
        }
        // Accepts 64x32, 128x64 and so on; any other shape returns the input.
        if (h * 2 != w || w % 64 != 0) {
            return src;                                // not legacy: leave as-is
        }

        // All coordinates below are in 64-pixel skin units and scaled by r; a 128x64 skin gives r
        // = 2.
        int r = w / 64;                                // the HD unit
        int[] in = src.argb();
        // The lower half starts zeroed, so it stays fully transparent wherever nothing is copied.
        int[] out = new int[w * w];                    // modern is square

        // The legacy pixels fill exactly the top half, since their count is w*w/2.
        System.arraycopy(in, 0, out, 0, in.length);    // start from a copy of the legacy image

        // Mirror the legacy right limbs into the modern left-limb slots.
        copyRect(in, out, w, r, 4, 16, 16, 32, 4, 4);    // right leg top
        copyRect(in, out, w, r, 8, 16, 16, 32, 4, 4);    // right leg bottom
        copyRect(in, out, w, r, 0, 20, 24, 32, 4, 12);   // right leg outer
        copyRect(in, out, w, r, 4, 20, 16, 32, 4, 12);   // right leg front
        copyRect(in, out, w, r, 8, 20, 8, 32, 4, 12);    // right leg inner
        copyRect(in, out, w, r, 12, 20, 16, 32, 4, 12);  // right leg behind
        // Worked offset: the source at (44,16) with dx -8 and dy 32 lands at (36,48). The legs
        // land at x 16..32 and the arms at x 32..48, both in rows 48..64.
        copyRect(in, out, w, r, 44, 16, -8, 32, 4, 4);   // right arm top
        copyRect(in, out, w, r, 48, 16, -8, 32, 4, 4);   // right arm bottom
        copyRect(in, out, w, r, 40, 20, 0, 32, 4, 12);   // right arm outer
        copyRect(in, out, w, r, 44, 20, -8, 32, 4, 12);  // right arm front
        copyRect(in, out, w, r, 48, 20, -16, 32, 4, 12); // right arm inner
        copyRect(in, out, w, r, 52, 20, -8, 32, 4, 12);  // right arm behind

        // First layer: opaque.
        setAreaOpaque(out, w, r, 0, 0, 32, 16);
        setAreaOpaque(out, w, r, 16, 16, 40, 32);
        setAreaOpaque(out, w, r, 40, 16, 56, 32);
        setAreaOpaque(out, w, r, 0, 16, 16, 32);
        // These two areas hold the limb copies in the new lower half. Forcing alpha there keeps
        // the copied pixels visible.
        setAreaOpaque(out, w, r, 32, 48, 48, 64);
        setAreaOpaque(out, w, r, 16, 48, 32, 64);

        // Second layer: an area that is completely solid is cleared to transparent;
        // an area with any see-through pixel is kept as it is.
        setAreaTransparentIfSolid(out, w, r, 32, 0, 64, 16);
        // Rows 32..48 lie in the zeroed half and receive no copy, so these areas are never solid
        // and stay transparent.
        setAreaTransparentIfSolid(out, w, r, 16, 32, 40, 48);
        setAreaTransparentIfSolid(out, w, r, 40, 32, 56, 48);
        setAreaTransparentIfSolid(out, w, r, 0, 32, 16, 48);
        // This area and the next get no copy, so they stay zero and are unchanged. Only the first
        // area, x 32..64 by y 0..16, can be cleared.
        setAreaTransparentIfSolid(out, w, r, 48, 48, 64, 64);
        setAreaTransparentIfSolid(out, w, r, 0, 48, 16, 64);

        return new PixelData(w, w, out);
    }

    /**
     * Detects the model variant of a square skin: slim when the arm strip that slim arms
     * leave unused matches the background, wide otherwise. Returns null for any image that
     * is not square with a width that is a multiple of 64.
     */
    public static SkinModel detectModel(PixelData image) {
        int w = image.width();
        int h = image.height();
        // A 64x32 legacy skin gives null here, so the caller's fallback applies.
        if (h != w || w % 64 != 0) {
            return null;                               // not a square skin: no model
        }

        int r = w / 64;
        int[] px = image.argb();
        // The strip x 54..56, y 20..32 is unused by a slim arm. Compare it against the
        // background sampled at (63*r, 20*r), handling a transparent background by alpha only.
        // Identical to the background = blank = slim; else wide.
        int background = px[20 * r * w + 63 * r];
        // Against a transparent background, any fully transparent pixel matches whatever its
        // colour bits are.
        boolean backgroundTransparent = (background >>> 24 & 0xFF) == 0;
        for (int y = 20 * r; y < 32 * r; y++) {
            int row = y * w;
            // With r = 1 this checks 24 pixels, 2 columns by 12 rows. The first mismatch decides
            // wide.
            for (int x = 54 * r; x < 56 * r; x++) {
                int c = px[row + x];
                boolean matches = backgroundTransparent
                        ? (c >>> 24 & 0xFF) == 0
                        : c == background;
                if (!matches) {
                    return SkinModel.WIDE;
                }
            }
        }
        return SkinModel.SLIM;
    }

    /**
     * Copies a {@code rectW} x {@code rectH} block (in units of {@code r} pixels) from
     * ({@code x*r}, {@code y*r}) to ({@code (x + dx)*r}, {@code (y + dy)*r}), mirrored horizontally.
     */
    private static void copyRect(int[] in, int[] out, int w, int r,
                                 int x, int y, int dx, int dy, int rectW, int rectH) {
        // Callers pass skin units and scaling happens here, so the call sites work at any
        // resolution.
        int sx = x * r;
        int sy = y * r;
        int tx = (x + dx) * r;
        int ty = (y + dy) * r;
        int ww = rectW * r;
        int hh = rectH * r;

        for (int i = 0; i < hh; i++) {
            int srcRow = (sy + i) * w + sx;
            int dstRow = (ty + i) * w + tx;
            for (int j = 0; j < ww; j++) {
                // Each row is reversed: with ww = 4, source column 0 lands at target offset 3.
                out[dstRow + (ww - 1 - j)] = in[srcRow + j];   // mirrored
            }
        }
    }

    /** Sets alpha to opaque for the pixel area [x0*r, x1*r) x [y0*r, y1*r). */
    private static void setAreaOpaque(int[] px, int w, int r,
                                      int x0, int y0, int x1, int y1) {
        int ax0 = x0 * r;
        int ay0 = y0 * r;
        int ax1 = x1 * r;
        int ay1 = y1 * r;
        for (int y = ay0; y < ay1; y++) {
            int row = y * w;
            for (int x = ax0; x < ax1; x++) {
                // Only alpha is forced; RGB stays as it was.
                px[row + x] |= 0xFF000000;
            }
        }
    }

    /**
     * Zeroes the alpha of the whole area when every pixel has alpha &ge; 128; if any pixel
     * is below 128, the area is left unchanged.
     */
    private static void setAreaTransparentIfSolid(int[] px, int w, int r,
                                                  int x0, int y0, int x1, int y1) {
        int ax0 = x0 * r;
        int ay0 = y0 * r;
        int ax1 = x1 * r;
        int ay1 = y1 * r;

        // Pass 1: bail out early if any pixel is see-through.
        for (int y = ay0; y < ay1; y++) {
            int row = y * w;
            for (int x = ax0; x < ax1; x++) {
                // Alpha is the top byte; the unsigned shift keeps it in 0..255.
                if ((px[row + x] >>> 24 & 0xFF) < 128) {
                    return;                // not solid: keep it
                }
            }
        }

        // Pass 2: every pixel is solid: set alpha to 0.
        for (int y = ay0; y < ay1; y++) {
            int row = y * w;
            for (int x = ax0; x < ax1; x++) {
                px[row + x] &= 0x00FFFFFF; // keep RGB, zero alpha
            }
        }
    }
}
