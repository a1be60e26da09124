package grill24.fishtastic.data;

/** The reward sections of an encyclopedia entry, each unlocked by a number of catches. */
public enum EncyclopediaRewardSection {
    BRONZE,
    SILVER,
    GOLD;

    /**
     * With the default thresholds 1, 5 and 20, SILVER needs five catches.
     */
    public int threshold(FishEncyclopediaEntry.UnlockThresholds thresholds) {
        return switch (this) {
            case BRONZE -> thresholds.bronze();
            case SILVER -> thresholds.silver();
            case GOLD -> thresholds.gold();
        };
    }
}
