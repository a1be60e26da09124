package grill24.fishsim.core;

/**
 * Steering preset of a {@link FlockEngine}. Speeds are in blocks per second; the weights are
 * fractions applied once per step.
 *
 * @param cruiseScale multiplier on each locomotion's cruise speed
 * @param maxSpeedScale top speed as a multiple of the fish's current target speed
 * @param separationDistance separation acts within this many mean half-lengths
 * @param separationWeight strength of the push apart
 * @param alignmentWeight fraction of the gap to the neighbours' mean velocity closed per step
 * @param alignHeadingWeight fraction of the gap to the neighbours' mean heading closed per step
 * @param speedMatchWeight fraction of the gap to the neighbours' mean speed closed per step
 * @param cohesionSpeed velocity gain (per second, per block of gap) toward the neighbour centroid, per step
 * @param neighborRange neighbours further than this (blocks) are ignored
 * @param wanderRate most heading noise per second, in radians
 * @param dt seconds per step
 */
public record Tunables(float cruiseScale, float maxSpeedScale, float separationDistance, float separationWeight,
        float alignmentWeight, float alignHeadingWeight, float speedMatchWeight, float cohesionSpeed,
        float neighborRange, float wanderRate, float dt) {

    /** Schooling: strong alignment and cohesion. */
    public static final Tunables GROUP =
            new Tunables(1f, 2.5f, 2.4f, 1.0f, 0.06f, 0.04f, 0.05f, 0.03f, 4f, 0.8f, 0.05f);

    /** Ambient fish: loose, each fish mostly on its own. */
    public static final Tunables OPEN_WATER =
            new Tunables(1f, 2.5f, 2.4f, 1.0f, 0.01f, 0.0f, 0.01f, 0.005f, 3f, 1.2f, 0.05f);

    /**
     * Returns a copy with only the velocity alignment weight replaced. The preset it is called on
     * keeps its value, so the shared constants stay fixed.
     */
    public Tunables withAlignmentWeight(float v) {
        return new Tunables(cruiseScale, maxSpeedScale, separationDistance, separationWeight, v,
                alignHeadingWeight, speedMatchWeight, cohesionSpeed, neighborRange, wanderRate, dt);
    }

    /**
     * Returns a copy with only the heading alignment weight replaced. OPEN_WATER has 0 here, so it
     * does no heading alignment unless this sets a weight.
     */
    public Tunables withAlignHeadingWeight(float v) {
        return new Tunables(cruiseScale, maxSpeedScale, separationDistance, separationWeight, alignmentWeight,
                v, speedMatchWeight, cohesionSpeed, neighborRange, wanderRate, dt);
    }

    /**
     * Returns a copy with only the speed-match weight replaced. All other fields are carried over
     * unchanged.
     */
    public Tunables withSpeedMatchWeight(float v) {
        return new Tunables(cruiseScale, maxSpeedScale, separationDistance, separationWeight, alignmentWeight,
                alignHeadingWeight, v, cohesionSpeed, neighborRange, wanderRate, dt);
    }

    /**
     * Returns a copy with only the cohesion gain replaced. All other fields are carried over
     * unchanged.
     */
    public Tunables withCohesionSpeed(float v) {
        return new Tunables(cruiseScale, maxSpeedScale, separationDistance, separationWeight, alignmentWeight,
                alignHeadingWeight, speedMatchWeight, v, neighborRange, wanderRate, dt);
    }

    /**
     * Returns a copy with only the neighbour range, in blocks, replaced.
     */
    public Tunables withNeighborRange(float v) {
        return new Tunables(cruiseScale, maxSpeedScale, separationDistance, separationWeight, alignmentWeight,
                alignHeadingWeight, speedMatchWeight, cohesionSpeed, v, wanderRate, dt);
    }
}
