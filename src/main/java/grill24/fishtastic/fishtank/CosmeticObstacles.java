package grill24.fishtastic.fishtank;

/** Which tank cosmetics the fish swim around. */
public final class CosmeticObstacles {
    /**
     * Holds only static members and is never instantiated.
     */
    private CosmeticObstacles() {
    }

    public static void clearCache() {
    }
}
