package com.norvilio.mc1211;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * A {@code @SubscribeEvent} target for NeoForge's post client tick event, registered on the
 * NeoForge event bus via {@link NeoPlatform#registerClientTick}. Runs the given callback once per tick.
 */
public final class ClientTickBridge {
    private final Runnable perTick;

    public ClientTickBridge(Runnable perTick) {
        this.perTick = perTick;
    }

    /**
     * Subscribes only to the Post phase, so the callback runs once per tick, after that tick's
     * work.
     */
    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        perTick.run();
    }
}
