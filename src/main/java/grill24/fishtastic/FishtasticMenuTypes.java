package grill24.fishtastic;

/** The mod's menu types; none is named by the mod yet, so none is registered. */
public final class FishtasticMenuTypes {
    private FishtasticMenuTypes() {
    }

    public static void registerMenuTypes() {
    }
}
