package cpw.mods.fml.common.eventhandler;

import standin.Bus;

/** Stand-in for FML's event bus: a small working one. */
public class EventBus {
    private final Bus bus = new Bus(SubscribeEvent.class);

    public void register(Object target) {
        bus.register(target);
    }

    public boolean post(Event event) {
        bus.post(event);
        return false;
    }
}
