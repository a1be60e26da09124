package grill24.fishtastic.tutorial;

/** The steps of the encyclopedia tutorial. */
public enum EncyclopediaTutorialStep {
    /** Open the encyclopedia. */
    OPEN_ENCYCLOPEDIA,
    /**
     * Must stay the final step; the step is saved by name, so renames break loading.
     */
    COMPLETE;

    /** Whether the client shows this step's overlay. */
    public boolean hasOverlay() {
        return this != COMPLETE;
    }
}
