// Stand-in for Forge's FMLJavaModLoadingContext: the loading context of the mod being constructed, holding its bus group.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.bus.BusGroup;

public final class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext(BusGroup.create("fishtastic"));

    private final BusGroup modBusGroup;

    private FMLJavaModLoadingContext(BusGroup modBusGroup) {
        this.modBusGroup = modBusGroup;
    }

    /** The context of the one mod the launcher loads. */
    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public BusGroup getModBusGroup() {
        return modBusGroup;
    }
}
