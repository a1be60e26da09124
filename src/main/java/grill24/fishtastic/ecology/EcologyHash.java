package grill24.fishtastic.ecology;

/**
 * Stateless deterministic hash primitives for the ecology domain. Pure (no Minecraft types).
 *
 * <p>Streams are derived by hashing {@code (worldSeed, chunkX, chunkZ, window)} against a salt
 * rather than by consuming a shared {@code RandomSource}, so separate derivations are independent of
 * each other's order, and the same key + salt always gives the same value.
 */
public final class EcologyHash {

    /** Distinct salt domains. Never reuse a salt for two different derivations. */
    public static final long SALT_VISIT_ACTIVITY = 6491657395410824705L;
    public static final long SALT_START_CELL = 6491657399602891518L;
    public static final long SALT_RANK = 6491657405039770318L;
    public static final long SALT_MEMBERS = 6491657408570369509L;
    /** Slot base for the ambient slotted lifespan roster — shared with {@code AmbientRoster}'s sub-streams. */
    public static final long SALT_AMBIENT_SLOTS = 6491657409584818705L;
    public static final long SALT_PHASE = 6491657415240257280L;

    private static final long GAMMA = 0x9E3779B97F4A7C15L;

    private EcologyHash() {
    }

    /** SplitMix64 finalizer — a strong, cheap 64-bit bit-mixer. */
    public static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /**
     * Deterministic hash of a key against a salt domain into an independent 64-bit stream.
     * Mixes each component through the finalizer so any single-bit change in
     * {@code chunkX}/{@code chunkZ}/{@code window} fully changes the result.
     */
    public static long hash(long seed, int chunkX, int chunkZ, long window, long salt) {
        // The salt enters first, so the same coordinates under two salts diverge from the very
        // first mix.
        long h = mix(seed ^ salt);
        h = mix(h + GAMMA + chunkX);
        h = mix(h + GAMMA + chunkZ);
        h = mix(h + GAMMA + window);
        return h;
    }

    /** A stable double in {@code [0, 1)} from a hash: the top 53 bits as a fraction. */
    public static double toUnitDouble(long hash) {
        // The top 53 bits fit a double's mantissa exactly. The result is therefore below 1.0 and
        // evenly spaced by 2^-53.
        return (hash >>> 11) * (1.0 / (1L << 53));
    }

    /** A stable int in {@code [0, bound)} from a hash via the high-bits multiply-shift. */
    public static int toBoundedInt(long hash, int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("bound must be positive: " + bound);
        }
        // The unsigned top 32 bits times bound, shifted down by 32, lands in [0, bound) without a
        // modulo. The product fits in a long because both factors are below 2^32.
        return (int) (((hash >>> 32) * bound) >>> 32);
    }
}
