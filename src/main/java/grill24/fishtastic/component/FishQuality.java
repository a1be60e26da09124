package grill24.fishtastic.component;

/** The quality of a caught fish. */
public final class FishQuality {
    private FishQuality() {
    }

    /** From worst to best; the ordinal is sent on the wire and indexes per-quality tables. */
    public enum Quality {
        COMMON,
        UNCOMMON,
        RARE,
        EPIC,
        LEGENDARY
    }
}
