package grill24.fishtastic.client.ambient;

/**
 * Per-tick work numbers for the ambient fish. {@link #cellsPerTick} bounds how
 * much water is read per tick, {@link #individuals} bounds how many fish exist.
 * Domains and individuals scale with density while discovery runs at fixed
 * speed; a zero-density budget is fully zero.
 */
public record AmbientBudget(int density, int radius, int columnsPerTick, int cellsPerTick, int domains, int individuals)
{
    public static final int MAX_INDIVIDUALS = 288;
    public static final int MAX_DOMAINS = 8;
    public static final int RADIUS = 32;
    // Fixed, not density-scaled.
    public static final int DISCOVERY_COLUMNS_PER_TICK = 48;
    public static final int DISCOVERY_CELLS_PER_TICK = 512;

    public static AmbientBudget forDensity(final int density)
    {
        // Density is clamped to 0..100.
        final int value = Math.max(0, Math.min(100, density));
        if (value == 0)
            return new AmbientBudget(0, 0, 0, 0, 0, 0);
        return new AmbientBudget(
            value,
            RADIUS,
            DISCOVERY_COLUMNS_PER_TICK,
            DISCOVERY_CELLS_PER_TICK,
            Math.max(1, (MAX_DOMAINS * value + 99) / 100),
            Math.max(1, (MAX_INDIVIDUALS * value + 99) / 100));
    }

    /**
     * How many individuals this much water should hold: volume times density
     * over 1200, at least one, capped at {@link #individuals}.
     */
    public int target(final double waterVolume)
    {
        // Non-finite or non-positive volume, or zero density, yields no fish.
        if (!Double.isFinite(waterVolume) || waterVolume <= 0.0 || density == 0)
            return 0;
        // For example, volume 2400 at density 50 gives floor(100) = 100 individuals, under the cap
        // of 144.
        return Math.min(individuals, Math.max(1,
            (int) Math.floor(waterVolume * density / 1200.0)));
    }
}
