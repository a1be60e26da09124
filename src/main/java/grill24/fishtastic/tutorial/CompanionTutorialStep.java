package grill24.fishtastic.tutorial;

/** The steps of the companion tour, in order; each waits for one companion action. */
public enum CompanionTutorialStep {
    /** Equip a fish as a companion. */
    EQUIP,
    /** Make a companion the lead. */
    LEAD,
    /** Rename a companion. */
    RENAME,
    /** Return a companion to the inventory. */
    RETURN,
    /** Equip a companion again. */
    REEQUIP,
    /** Equip a fish kept in a pile. */
    PILES,
    /**
     * Must stay last: next() stops here and hasOverlay tests for it. Constants are saved by name.
     */
    COMPLETE;

    /** Whether the client shows this step's overlay. */
    public boolean hasOverlay() {
        return this != COMPLETE;
    }

    public CompanionTutorialStep next() {
        // The order of the constants is the tour's order: PILES (ordinal 5) goes to COMPLETE (6),
        // and COMPLETE stays COMPLETE.
        return values()[Math.min(ordinal() + 1, COMPLETE.ordinal())];
    }
}
