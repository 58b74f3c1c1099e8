package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

/** Stand-in for the loading context of the mod being constructed: its mod bus. */
public final class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modBus;

    /** The launcher's: the context of the mod it is about to construct. */
    public FMLJavaModLoadingContext(IEventBus modBus) {
        this.modBus = modBus;
        current = this;
    }

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public IEventBus getModEventBus() {
        return modBus;
    }
}
