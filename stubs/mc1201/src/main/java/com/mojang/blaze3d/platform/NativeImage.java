package com.mojang.blaze3d.platform;

/** Stand-in for NativeImage: a pixel buffer of ABGR ints. */
public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** setPixelRGBA (ABGR) */
    public void m_84988_(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** getWidth */
    public int m_84982_() {
        return width;
    }

    /** getHeight */
    public int m_85084_() {
        return height;
    }

    /** The launcher's: every pixel, ABGR, row-major. */
    public int[] pixels() {
        return pixels.clone();
    }
}
