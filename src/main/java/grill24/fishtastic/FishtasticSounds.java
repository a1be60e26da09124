package grill24.fishtastic;

/** The mod's sounds; none is named by the mod yet, so none is registered. */
public final class FishtasticSounds {
    private FishtasticSounds() {
    }

    /**
     * Does nothing, so calling it has no effect.
     */
    public static void registerSounds() {
    }
}
