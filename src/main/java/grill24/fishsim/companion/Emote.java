package grill24.fishsim.companion;

/**
 * A one-off beat a companion shows, such as a note or a snore, at a world position.
 *
 * @param pitch for a {@link Kind#NOTE}, its colour as a fraction of the 24 note steps; 0 otherwise
 */
public record Emote(Kind kind, Vec pos, float pitch) {

    /**
     * Only NOTE carries a pitch; for example, note step 12 of the 24 gives 0.5.
     */
    public enum Kind {
        /** A music note while dancing. */
        NOTE,
        /** Back in its home water after a long time away. */
        HOMECOMING,
        /** A glum bubble. */
        SIGH,
        /** A sleepy bubble. */
        SNORE,
        /** Back in its home water after a short time away. */
        SPLASH,
        /** A hot fish in the rain, or a cold fish by a fire. */
        STEAM,
        /** A shivering fish's breath. */
        FROST,
        /** A sparkle while gazing at the full moon. */
        GLINT
    }
}
