/*
 * Adapts a DynamicTexture to LiveTexture: id() exposes its ResourceLocation as an opaque Object,
 * uploadFrame copies a frame's ints into the texture's image and then calls m_117985_, and close()
 * passes the location to m_118513_.
 */
package com.norvilio.mc1201;

import com.norvilio.core.anim.Frame;
import com.norvilio.core.platform.LiveTexture;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** {@link LiveTexture} backed by a {@link DynamicTexture} whose pixels are overwritten in place for each frame. */
public final class Live1201Texture implements LiveTexture {
    private final ResourceLocation location;
    private final DynamicTexture texture;

    public Live1201Texture(ResourceLocation location, DynamicTexture texture) {
        this.location = location;
        this.texture = texture;
    }

    @Override
    public Object id() { return location; }

    @Override
    public void uploadFrame(Frame frame, int width, int height) {
        NativeImage image = texture.m_117991_();
        if (image == null) return;
        int[] abgr = frame.abgr();
        // Pixels are read row-major, so abgr needs width*height entries; in a 2x2 frame, indexes
        // 0-1 fill row 0 and 2-3 fill row 1.
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.m_84988_(x, y, abgr[i++]);
        }
        texture.m_117985_();
    }

    @Override
    public void close() {
        Minecraft.m_91087_().m_91097_().m_118513_(location);
    }
}
