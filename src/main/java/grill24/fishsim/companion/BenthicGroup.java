package grill24.fishsim.companion;

/** A group of benthic companions travelling together. */
public final class BenthicGroup {
    /**
     * Holds only the nested enum and is never instantiated.
     */
    private BenthicGroup() {
    }

    /** How a benthic group arranges itself. */
    public enum Formation {
        CROWD,
        LINE
    }
}
