package grill24.fishtastic.client.ambient;

/** A small seeded random stream (SplitMix64) for ambient sampling. */
public final class AmbientRandom {
    private long state;

    public AmbientRandom(long seed) {
        this.state = seed;
    }

    /** A uniform double in [0, 1). */
    public double nextDouble() {
        state += 0x9E3779B97F4A7C15L;
        long z = state;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        return (z >>> 11) * 0x1.0p-53;
    }
}
