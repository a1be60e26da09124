package grill24.fishtastic.forge.fishtank;

/** The fish tank's item model on Forge. */
public final class FishTankItemModel {
    /**
     * Holds only static members and is never instantiated.
     */
    private FishTankItemModel() {
    }

    public static void register() {
    }
}
