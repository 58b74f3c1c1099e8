package net.minecraft;

/** Stand-in for NativeImage: a pixel buffer of ABGR ints. */
public final class class_1011 {
    private final int width;
    private final int height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** setColor (ABGR) */
    public void method_4305(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** getWidth */
    public int method_4307() {
        return width;
    }

    /** getHeight */
    public int method_4323() {
        return height;
    }

    /** The launcher's: every pixel, ABGR, row-major. */
    public int[] pixels() {
        return pixels.clone();
    }
}
