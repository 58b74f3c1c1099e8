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

    /** ABGR */
    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The launcher's: every pixel, ABGR, row-major. */
    public int[] pixels() {
        return pixels.clone();
    }
}
