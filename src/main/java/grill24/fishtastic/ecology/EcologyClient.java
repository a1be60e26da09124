package grill24.fishtastic.ecology;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side cache of a world seed for one dimension.
 *
 * <p>A seed is only returned for the dimension it was set for; any other dimension gets
 * {@code null}, never a mismatched seed.
 */
public final class EcologyClient {

    private record Held(String dimension, long seed) {
    }

    private static volatile Held held;

    private EcologyClient() {
    }

    public static void set(String dimension, long seed) {
        // The dimension and seed are published together as one volatile record, so a reader never
        // sees the seed of one call paired with the dimension of another.
        held = new Held(dimension, seed);
    }

    public static void clear() {
        held = null;
    }

    public static boolean hasSeed() {
        // Reports whether any seed is held, for any dimension; seedFor can still return null for a
        // different dimension.
        return held != null;
    }

    /** The held seed if it belongs to {@code dimension}, otherwise {@code null}. */
    @Nullable
    public static Long seedFor(String dimension) {
        // Reads the volatile field once, so the dimension check and the seed come from the same
        // Held.
        Held h = held;
        if (h != null && h.dimension().equals(dimension)) {
            return h.seed();
        }
        return null;
    }

    /** The dimension currently held, or {@code null} if none was set. */
    @Nullable
    public static String dimension() {
        Held h = held;
        return h == null ? null : h.dimension();
    }
}
