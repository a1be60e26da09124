package grill24.fishsim.companion;

/** How a benthic companion moves over the ground. */
public enum GroundGait {
    /**
     * Benthic party members walk together only when their gaits are equal.
     */
    CRAWL,
    RIPPLE
}
