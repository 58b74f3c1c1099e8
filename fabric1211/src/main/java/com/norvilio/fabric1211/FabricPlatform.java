package com.norvilio.fabric1211;

import com.norvilio.core.platform.LiveTexture;
import com.norvilio.core.platform.Platform;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** {@link Platform} for Minecraft 1.21.1 on Fabric. */
public final class FabricPlatform implements Platform {

    @Override
    public LiveTexture createLiveTexture(String name, int width, int height) {
        // Registered through the texture manager so it can be bound like any
        // other texture.
        class_1011 img = new class_1011(width, height, true);
        class_1043 tex = new class_1043(img);
        // The id is name under the MODID namespace. close() unregisters by this same id.
        class_2960 id = class_2960.method_60655(SkinsAndCapesClient.MODID, name);
        class_310.method_1551().method_1531().method_4616(id, tex);
        return new Live1211Texture(id, tex);
    }

    @Override
    public void runOnRenderThread(Runnable task) {
        // Inline when already on the render thread, otherwise queue it.
        class_310 mc = class_310.method_1551();
        // When run inline, the task has finished before this returns. A queued task runs later, so
        // callers must not rely on it having completed.
        if (mc.method_18854()) task.run();
        else mc.execute(task);
    }

    @Override
    public long nowNanos() { return System.nanoTime(); }

    @Override
    public void registerClientTick(Runnable task) {
        ClientTickEvents.END_CLIENT_TICK.register(client -> task.run());
    }
}
