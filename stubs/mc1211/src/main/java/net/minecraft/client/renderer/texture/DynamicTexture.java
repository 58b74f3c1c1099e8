package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for DynamicTexture: its image, and how often it was uploaded. */
public class DynamicTexture {
    private final NativeImage pixels;
    public int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        uploads++;
    }
}
