/*
 * Forwards calls to a SubscribeEvent Bus; post returns false, not Forge's cancelled flag.
 */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

import standin.Bus;

/** Stand-in for Forge's event bus: a small working one (Forge's own is not served). */
public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    boolean post(Event event);

    static IEventBus create() {
        Bus bus = new Bus(SubscribeEvent.class);
        return new IEventBus() {
            @Override
            public void register(Object target) {
                bus.register(target);
            }

            @Override
            public <T extends Event> void addListener(Consumer<T> listener) {
                bus.addListener(listener);
            }

            @Override
            public boolean post(Event event) {
                bus.post(event);
                return false;
            }
        };
    }
}
