package grill24.fishtastic.client.ambient;

import grill24.fishtastic.ecology.EcologyHash;

/** A small seeded random stream (SplitMix64) for ambient sampling. */
public final class AmbientRandom {
    private long state;

    public AmbientRandom(long seed) {
        this.state = seed;
    }

    /** A uniform double in [0, 1). */
    public double nextDouble() {
        // SplitMix64's fixed increment. The same seed always yields the same sequence.
        state += 0x9E3779B97F4A7C15L;
        return EcologyHash.toUnitDouble(EcologyHash.mix(state));
    }
}
