// Stand-in for Minecraft's Mth: small float maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /**
     * Exact here; Minecraft uses a sine table, slightly coarser.
     */
    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }

    public static float lerp(float t, float from, float to) {
        return from + t * (to - from);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** The same angle, in [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
