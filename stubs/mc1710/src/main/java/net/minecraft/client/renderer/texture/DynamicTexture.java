package net.minecraft.client.renderer.texture;

/** Stand-in for DynamicTexture: an ARGB int buffer, and how often it was uploaded. */
public class DynamicTexture {
    /** The launcher's: the size. */
    public final int width;
    public final int height;
    private final int[] data;
    public int uploads;

    public DynamicTexture(int width, int height) {
        this.width = width;
        this.height = height;
        this.data = new int[width * height];
    }

    /** getTextureData: the live ARGB buffer. */
    public int[] func_110565_c() {
        return data;
    }

    /** updateDynamicTexture */
    public void func_110564_a() {
        uploads++;
    }
}
