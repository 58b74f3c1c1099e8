package com.norvilio.mc1211;

import com.norvilio.core.anim.Frame;
import com.norvilio.core.platform.LiveTexture;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** {@link LiveTexture} backed by a registered {@link DynamicTexture} whose pixels are overwritten in place for each frame. */
public final class Live1211Texture implements LiveTexture {
    private final ResourceLocation location;
    private final DynamicTexture texture;

    public Live1211Texture(ResourceLocation location, DynamicTexture texture) {
        this.location = location;
        this.texture = texture;
    }

    @Override
    public Object id() {
        return location;
    }

    @Override
    public void uploadFrame(Frame frame, int width, int height) {
        NativeImage image = texture.getPixels();
        if (image == null) return;
        // Pixels are read row-major: pixel (x, y) is abgr[y * width + x].
        int[] abgr = frame.abgr();
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setPixelRGBA(x, y, abgr[i++]);
        }
        texture.upload();
    }

    @Override
    public void close() {
        Minecraft.getInstance().getTextureManager().release(location);
    }
}
