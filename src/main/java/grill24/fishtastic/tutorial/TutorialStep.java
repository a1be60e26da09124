package grill24.fishtastic.tutorial;

/** The steps of the fishing tutorial. */
public enum TutorialStep {
    /** Catch a first fish. */
    CATCH_FISH,
    COMPLETE;

    /** Whether the client shows this step's overlay. */
    public boolean hasOverlay() {
        return this != COMPLETE;
    }
}
