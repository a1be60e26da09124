package grill24.fishtastic.client.ambient;

import grill24.fishsim.core.Locomotion;

/** The height an ambient fish is placed at, in domain-local Y between {@code lo} and {@code hi}. */
public final class AmbientPlacement {
    private AmbientPlacement() {
    }

    /** Grounded fish sit on the bed; swimmers at {@code fraction} of the way from {@code lo} to {@code hi}. */
    public static float height(Locomotion locomotion, float bed, float lo, float hi, float fraction) {
        boolean grounded = locomotion == Locomotion.BENTHIC || locomotion == Locomotion.ANCHORED;
        // A NaN or infinite bed falls back to the swimmer rule. A finite bed is clamped into
        // lo..hi.
        if (grounded && Float.isFinite(bed)) {
            return Math.max(lo, Math.min(hi, bed));
        }
        // With lo 2, hi 6 and fraction 0.5, this gives 4.
        return lo + fraction * (hi - lo);
    }
}
