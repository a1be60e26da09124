package grill24.fishtastic.client.encyclopedia.portrait;

import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.util.Ids;

import net.minecraft.resources.Identifier;

/**
 * The habitats the portrait can take on, each with its bubble parameters, micro-bubble colours and
 * plate texture.
 */
public enum PortraitTheme {

    OCEAN("ocean", 1.0f, 1.00f, 0.0f, 1.0f, 0.0f, 0.0f,
            new int[]{0xEBF5FF, 0xAAD7FF}),

    RIVER("river", 1.0f, 1.00f, 3.5f, 1.0f, 0.0f, 0.0f,
            new int[]{0xEBFAF0, 0xB4E6D7}),

    DEEP_OCEAN("deep_ocean", 0.4f, 0.70f, 0.0f, 1.0f, 0.9f, 0.0f,
            new int[]{0x96BEE6}),

    CAVE("cave", 0.6f, 0.85f, 0.0f, 1.0f, 0.0f, 0.0f,
            new int[]{0x78AAFF, 0x5A8CE6}),

    HIGH_ALTITUDE("high_altitude", 1.0f, 1.10f, 1.5f, 2.2f, 0.0f, 0.0f,
            new int[]{0xFAFCFF}),

    /**
     * NETHER has a rate of 0 and no micro colours, so it relies on embers; embers above 0 also
     * make it a lava theme.
     */
    NETHER("nether", 0.0f, 1.00f, 0.0f, 1.0f, 0.0f, 3.0f,
            new int[0]);

    public final String zoneName;
    public final float rate;
    public final float rise;
    public final float drift;
    public final float fizz;
    public final float snow;
    public final float embers;
    /** Colours picked from for micro bubbles (0xRRGGBB). */
    public final int[] microColours;
    public final Identifier plateTexture;

    PortraitTheme(String zoneName, float rate, float rise, float drift, float fizz, float snow,
                  float embers, int[] microColours) {
        this.zoneName = zoneName;
        this.rate = rate;
        this.rise = rise;
        this.drift = drift;
        this.fizz = fizz;
        this.snow = snow;
        this.embers = embers;
        this.microColours = microColours;
        // The plate path is derived from zoneName, so renaming a zone also requires renaming its
        // texture file.
        this.plateTexture = Ids.of("fishtastic", "textures/gui/encyclopedia/plate_" + zoneName + ".png");
    }

    /** A lava theme is one with embers. */
    public boolean isLava() { return embers > 0f; }

    /** The portrait theme for a {@link FishProfile.Zone}; OCEAN when the zone is null. */
    public static PortraitTheme forZone(FishProfile.Zone zone) {
        if (zone == null) return OCEAN;
        // This switch has no default case, so adding a new Zone constant fails compilation until
        // it is mapped here.
        return switch (zone) {
            case OCEAN -> OCEAN;
            case RIVER -> RIVER;
            case DEEP_OCEAN -> DEEP_OCEAN;
            case CAVE -> CAVE;
            case HIGH_ALTITUDE -> HIGH_ALTITUDE;
            case NETHER -> NETHER;
        };
    }
}
