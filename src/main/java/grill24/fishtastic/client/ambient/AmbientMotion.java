package grill24.fishtastic.client.ambient;

import grill24.fishtastic.data.FishProfile;

/** How fast an ambient fish cruises, relative to the flock engine's speed for its length. */
public final class AmbientMotion {
    private AmbientMotion() {
    }

    public static float speedScale(FishProfile.CruiseTier tier, float lengthBlocks) {
        // There is no default branch, so adding a CruiseTier stops this from compiling until the
        // new tier is handled.
        return switch (tier) {
            case NORMAL -> 1.0F;
        };
    }
}
