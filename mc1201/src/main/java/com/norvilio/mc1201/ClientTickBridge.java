package com.norvilio.mc1201;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Tiny event-bus subscriber that forwards Forge's client tick at END phase to the supplied {@link Runnable}.
 */
public final class ClientTickBridge {
    private final Runnable perTick;

    public ClientTickBridge(Runnable perTick) { this.perTick = perTick; }

    /**
     * Forge fires this event in both START and END phases, so filtering on END runs the callback
     * once per client tick.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) perTick.run();
    }
}
