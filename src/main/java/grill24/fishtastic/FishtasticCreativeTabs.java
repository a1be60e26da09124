package grill24.fishtastic;

/** The mod's creative tabs; none is named by the mod yet, so none is registered. */
public final class FishtasticCreativeTabs {
    private FishtasticCreativeTabs() {
    }

    /**
     * Does nothing, so calling it has no effect.
     */
    public static void registerCreativeTabs() {
    }
}
