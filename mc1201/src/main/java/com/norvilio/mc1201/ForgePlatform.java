package com.norvilio.mc1201;

import com.norvilio.core.platform.LiveTexture;
import com.norvilio.core.platform.Platform;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;

/**
 * Forge {@link Platform}. Live textures are {@link DynamicTexture}s registered with the texture manager, and
 * client ticks are delivered through {@link ClientTickBridge} on the Forge event bus.
 */
public final class ForgePlatform implements Platform {

    @Override
    public LiveTexture createLiveTexture(String name, int width, int height) {
        // The pixel buffer is allocated once at the requested size. Later frame uploads overwrite
        // it in place instead of allocating new images.
        DynamicTexture texture = new DynamicTexture(new NativeImage(width, height, true));
        ResourceLocation id = Minecraft.m_91087_().m_91097_().m_118490_(name, texture);
        return new Live1201Texture(id, texture);
    }

    @Override
    public void runOnRenderThread(Runnable action) {
        Minecraft mc = Minecraft.m_91087_();
        // Runs the action inline when m_18695_ reports true. Otherwise it is handed to execute and
        // runs later on the game's event loop.
        if (mc.m_18695_()) action.run();
        else mc.execute(action);
    }

    @Override
    public long nowNanos() { return System.nanoTime(); }

    @Override
    public void registerClientTick(Runnable perTick) {
        // Each call registers a separate bridge, so calling this twice runs both callbacks every
        // tick.
        MinecraftForge.EVENT_BUS.register(new ClientTickBridge(perTick));
    }
}
