package grill24.fishtastic.client.renderer;

/** The light level (0 to 15, 0 meaning off) the player chose for the inside of fish tanks. */
public final class TankInteriorLight {
    /**
     * Starts at 0, so tank lights are off until set.
     */
    private static int level;

    private TankInteriorLight() {
    }

    public static void set(int lightLevel) {
        // Out-of-range input is clamped: 20 becomes 15, -3 becomes 0.
        level = Math.max(0, Math.min(15, lightLevel));
    }

    public static int get() {
        return level;
    }
}
