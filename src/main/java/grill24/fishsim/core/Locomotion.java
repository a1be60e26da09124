package grill24.fishsim.core;

/** How a fish moves through its water. */
public enum Locomotion {
    /** Swims freely in three dimensions. */
    FREE_SWIM,
    /** Swims in three dimensions but keeps mostly level and turns slowly. */
    GLIDE,
    /** Drifts slowly, barely steering. */
    DRIFT,
    /** Crawls on the floor. */
    BENTHIC,
    /** Stays put and only emerges or retracts. */
    ANCHORED;

    /** Whether the fish lives on the floor rather than swimming: benthic or anchored. */
    public boolean grounded() {
        // Grounded fish get a body box with nothing below the centre, because they sit on the
        // floor.
        return this == BENTHIC || this == ANCHORED;
    }
}
