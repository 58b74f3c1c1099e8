/*
 * Wraps a DynamicTexture and the ResourceLocation it was registered under as a LiveTexture. id()
 * hands out that location, uploadFrame overwrites the texture's pixel array and then calls
 * func_110564_a, and close passes the location to func_147645_c.
 */
package com.norvilio.mc1710;

import com.norvilio.core.anim.Frame;
import com.norvilio.core.platform.LiveTexture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

public final class Live17Texture implements LiveTexture {
    private final ResourceLocation location;
    private final DynamicTexture texture;

    public Live17Texture(ResourceLocation location, DynamicTexture texture) {
        this.location = location;
        this.texture = texture;
    }

    @Override
    public Object id() {
        return location;
    }

    @Override
    public void uploadFrame(Frame frame, int width, int height) {
        int[] target = texture.func_110565_c();
        int[] argb = frame.argb();
        // Only the shorter length is copied, so a frame larger or smaller than the texture never
        // overflows either array; width and height are not used.
        System.arraycopy(argb, 0, target, 0, Math.min(target.length, argb.length));
        texture.func_110564_a();
    }

    @Override
    public void close() {
        Minecraft.func_71410_x().func_110434_K().func_147645_c(location);
    }
}
