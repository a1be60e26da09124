package grill24.fishtastic.ecology;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The per-dimension ecology seed: a one-way mix of the world seed and the dimension id, so each
 * dimension gets its own seed, stable across restarts, and the world seed itself is never sent.
 */
public final class EcologySeed {

    private static final long GAMMA = 0x9E3779B97F4A7C15L;

    private EcologySeed() {
    }

    public static long derive(long worldSeed, String dimensionId) {
        long h = EcologyHash.mix(worldSeed ^ GAMMA);
        // Each UTF-8 byte is sign-extended and folded in order, so both the byte values and their
        // order change the result.
        for (byte b : dimensionId.getBytes(StandardCharsets.UTF_8)) {
            h = EcologyHash.mix(h + GAMMA + b);
        }
        return h;
    }

    /** A short display tag of a seed: its top 32 bits in hex. */
    public static String fingerprint(long seed) {
        // The unsigned shift drops the low half with no sign fill, so a negative seed still gives
        // eight hex digits.
        return String.format(Locale.ROOT, "%08x", seed >>> 32);
    }
}
