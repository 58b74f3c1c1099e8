/*
 * Adapts the core Platform interface to Fabric on the client. createLiveTexture wraps a new
 * class_1011 image of the requested size in a class_1043 texture, registers it by name, and
 * returns the resulting class_2960 id inside a Live1201Texture. The other methods move work onto
 * the render thread, supply a clock for measuring intervals, and run a callback at the end of
 * every client tick.
 */
package com.norvilio.fabric1201;

import com.norvilio.core.platform.LiveTexture;
import com.norvilio.core.platform.Platform;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Platform services for Fabric 1.20.1. */
public final class FabricPlatform implements Platform {

    @Override
    public LiveTexture createLiveTexture(String name, int width, int height) {
        class_1011 image = new class_1011(width, height, true);
        class_1043 texture = new class_1043(image);
        // The id returned by method_4617 is the texture's handle from here on, and
        // Live1201Texture.close passes this same id to method_4615.
        class_2960 id = class_310.method_1551().method_1531()
                .method_4617(name, texture);
        return new Live1201Texture(id, texture);
    }

    @Override
    public void runOnRenderThread(Runnable action) {
        class_310 mc = class_310.method_1551();
        // When method_18854 is true the action finishes before this method returns; otherwise
        // execute queues it to run later, so callers must not assume it is done.
        if (mc.method_18854()) {
            action.run();
        } else {
            mc.execute(action);
        }
    }

    @Override
    public long nowNanos() {
        // The nanoTime value only has meaning as the difference between two calls, not as
        // wall-clock time.
        return System.nanoTime();
    }

    @Override
    public void registerClientTick(Runnable perTick) {
        // Each call adds another listener, so registering twice runs the Runnable twice per tick;
        // the client argument is ignored.
        ClientTickEvents.END_CLIENT_TICK.register(client -> perTick.run());
    }
}
