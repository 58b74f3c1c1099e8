package com.norvilio.core.image;

/**
 * A mutable ARGB pixel grid. Pixels are packed {@code 0xAARRGGBB}, row-major, {@code x + y * width}.
 * {@link #copy()} gives an independent copy that can be changed without touching the source.
 */
public final class PixelData {

    private final int width;

    private final int height;

    private final int[] argb;

    /**
     * @param argb row-major ARGB pixels; ownership transfers (callers that need isolation use {@link #copy()})
     */
    public PixelData(int width, int height, int[] argb) {
        // A null argb throws NullPointerException at the length check.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("size " + width + "x" + height);
        }
        if (argb.length != width * height) {
            throw new IllegalArgumentException("length " + argb.length + " != " + (width * height));
        }
        this.width = width;
        this.height = height;
        // The array is kept, not copied, so later writes by the caller show up in this object.
        this.argb = argb;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /**
     * Packed ARGB, row-major. The same array is returned across calls; callers must not retain
     * it across mutation.
     */
    public int[] argb() {
        return argb;
    }

    /**
     * Packed ARGB ({@code 0xAARRGGBB}) at {@code (x, y)}.
     */
    public int pixel(int x, int y) {
        // Callers must keep 0 ≤ x < width; only the flat index is range-checked, so an x past the
        // row end reads from the next row.
        return argb[y * width + x];
    }

    /**
     * Sets the packed ARGB ({@code 0xAARRGGBB}) at {@code (x, y)}.
     */
    public void setPixel(int x, int y, int value) {
        argb[y * width + x] = value;
    }

    /**
     * A pixel-for-pixel copy, safe to mutate without touching the source.
     */
    public PixelData copy() {
        // Cloning the array means the copy shares no pixels with the source.
        return new PixelData(width, height, argb.clone());
    }
}
