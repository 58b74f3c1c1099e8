package com.norvilio.mc1211;

import com.norvilio.core.platform.LiveTexture;
import com.norvilio.core.platform.Platform;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.NeoForge;

/**
 * {@link Platform} for MC 1.21.1 NeoForge.
 *
 * The render-thread helper uses {@code Minecraft.isSameThread()} to decide whether to run
 * directly or hand the task to the client executor.
 */
public final class NeoPlatform implements Platform {

    @Override
    public LiveTexture createLiveTexture(String name, int width, int height) {
        DynamicTexture texture = new DynamicTexture(new NativeImage(width, height, true));
        // Every texture goes into the skinsandcapes namespace, so the name must be a valid
        // resource path.
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("skinsandcapes", name);
        Minecraft.getInstance().getTextureManager().register(location, texture);
        return new Live1211Texture(location, texture);
    }

    @Override
    public void runOnRenderThread(Runnable action) {
        Minecraft mc = Minecraft.getInstance();
        // On the render thread the action runs at once; from any other thread it is queued and
        // runs later, so callers cannot rely on it having finished on return.
        if (mc.isSameThread()) {
            action.run();
        } else {
            mc.execute(action);
        }
    }

    @Override
    public long nowNanos() {
        return System.nanoTime();
    }

    @Override
    public void registerClientTick(Runnable perTick) {
        // The bus needs an object with @SubscribeEvent methods, hence the tiny bridge class.
        NeoForge.EVENT_BUS.register(new ClientTickBridge(perTick));
    }
}
