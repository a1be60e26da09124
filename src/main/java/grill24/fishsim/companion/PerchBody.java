package grill24.fishsim.companion;

/** The places on its owner's body where a companion rides, and where they are in the world. */
public final class PerchBody {
    private PerchBody() {
    }

    /** A perch on the owner's body. */
    public enum Slot {
        LEFT_SHOULDER,
        RIGHT_SHOULDER,
        HEAD,
        BACK
    }

    /** Fish at least this long (blocks) ride on the back. */
    private static final float BACK_FROM = 0.8f;

    /** Party slots 0, 1 and 2 take the left shoulder, right shoulder and head; a long fish the back. */
    public static Slot slotFor(int partySlot, float length) {
        // Length is checked first, so a long fish takes the back whatever its slot, and two long
        // fish both get BACK.
        if (length >= BACK_FROM) return Slot.BACK;
        // floorMod keeps negative slots in 0..2; slot -1 gives HEAD and slot 3 wraps to the left
        // shoulder.
        return switch (Math.floorMod(partySlot, 3)) {
            case 0 -> Slot.LEFT_SHOULDER;
            case 1 -> Slot.RIGHT_SHOULDER;
            default -> Slot.HEAD;
        };
    }

    /** The perch's world point on an upright owner with this eye position and yaw (degrees). */
    public static Vec anchor(Slot slot, Vec eye, float yawDeg) {
        // Right, up and forward from the eye.
        double r, u, f;
        switch (slot) {
            case LEFT_SHOULDER -> { r = -0.42; u = -0.2; f = 0; }
            case RIGHT_SHOULDER -> { r = 0.42; u = -0.2; f = 0; }
            case HEAD -> { r = 0; u = 0.35; f = 0; }
            // BACK: half a block below the eye and 0.3 behind it.
            default -> { r = 0; u = -0.5; f = -0.3; }
        }
        return offset(eye, yawDeg, r, u, f);
    }

    /** {@code origin} moved right, up and forward in the frame of a body facing yaw (degrees). */
    static Vec offset(Vec origin, float yawDeg, double right, double up, double forward) {
        double yaw = StrictMath.toRadians(yawDeg);
        // Forward is (-sin yaw, cos yaw) in (x, z): at yaw 0 it is +z and "right" is -x, so a
        // right offset of 0.42 moves x by -0.42.
        double fx = -StrictMath.sin(yaw), fz = StrictMath.cos(yaw);
        return origin.add(-fz * right + fx * forward, up, fx * right + fz * forward);
    }
}
