package grill24.fishtastic.client;

/** The preview shown while placing a tank cosmetic. */
public final class CosmeticPlacementPreview {
    private CosmeticPlacementPreview() {
    }

    public static void tickGizmos() {
    }
}
