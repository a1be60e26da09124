package grill24.fishtastic.companion;

/** The scenes two players' companions can play together; a lower ordinal wins when several fit. */
public enum CompanionSceneType {
    /** Two companions of one species meet. */
    G1_SAME_SPECIES(200),
    /** Two free swimmers swim a figure eight between their owners. */
    G2_FREE_SWIM_EIGHT(240);

    /**
     * Ticks the scene runs; 200 is ten seconds at twenty ticks per second. Reordering the
     * constants changes which scene wins.
     */
    private final int durationTicks;

    CompanionSceneType(int durationTicks) {
        this.durationTicks = durationTicks;
    }

    public int durationTicks() {
        return durationTicks;
    }
}
