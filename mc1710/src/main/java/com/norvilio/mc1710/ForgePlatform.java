/*
 * Implements the core Platform interface for the 1.7.10 client. Textures are DynamicTexture
 * objects wrapped in Live17Texture, render-thread work runs inline or goes through the Minecraft
 * instance, time comes from System.nanoTime, and tick callbacks go through ClientTickBridge.
 */
package com.norvilio.mc1710;

import com.norvilio.core.platform.LiveTexture;
import com.norvilio.core.platform.Platform;

import cpw.mods.fml.common.FMLCommonHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

public final class ForgePlatform implements Platform {
    @Override
    public LiveTexture createLiveTexture(String name, int width, int height) {
        DynamicTexture texture = new DynamicTexture(width, height);
        ResourceLocation location = Minecraft.func_71410_x().func_110434_K()
                .func_110578_a(name, texture);
        return new Live17Texture(location, texture);
    }

    @Override
    public void runOnRenderThread(Runnable action) {
        Minecraft mc = Minecraft.func_71410_x();
        // The action runs at once when func_152345_ab reports true; otherwise it is handed to
        // func_152344_a.
        if (mc.func_152345_ab()) action.run();
        else mc.func_152344_a(action);
    }

    @Override
    public long nowNanos() {
        return System.nanoTime();
    }

    @Override
    public void registerClientTick(Runnable perTick) {
        // Each call registers a new bridge, so registering the same Runnable twice runs it twice
        // per tick.
        FMLCommonHandler.instance().bus().register(new ClientTickBridge(perTick));
    }
}
