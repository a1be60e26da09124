package grill24.fishtastic;

/** The mod's dispense behaviors; none is named by the mod yet, so none is registered. */
public final class FishtasticDispenseBehaviors {
    private FishtasticDispenseBehaviors() {
    }

    /**
     * Does nothing, so calling it has no effect.
     */
    public static void registerDispenseBehaviors() {
    }
}
