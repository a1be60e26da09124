package grill24.fishtastic.client.renderer;

import grill24.fishsim.companion.Vec;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** The lean that turns a posed fish toward a world direction: pitch up or down, roll to the side. */
public final class CompanionFeatureLean {
    /** The most a lean tilts, in degrees. */
    private static final float MAX_DEG = 30.0F;

    private CompanionFeatureLean() {
    }

    public record Lean(float pitch, float roll) {
    }

    /** The direction in the posed frame's own axes decides the lean: its up part pitches, its side part rolls. */
    public static Lean toward(Matrix4f pose, Vec direction) {
        // Works on a copy, so the caller's pose is untouched. Inverting maps the world direction
        // into the fish's own axes, and translation is ignored.
        Vector3f local = new Matrix4f(pose).invert().transformDirection(
                new Vector3f((float) direction.x(), (float) direction.y(), (float) direction.z())).normalize();
        // A zero direction or a pose that cannot be inverted gives NaN, and then there is no lean.
        if (!local.isFinite()) {
            return new Lean(0.0F, 0.0F);
        }
        // Up gives a negative pitch. Straight up gives y = 1, asin(-1) = -90°, clamped to -30°.
        return new Lean(clamp((float) Math.toDegrees(Math.asin(-local.y()))),
                clamp((float) Math.toDegrees(Math.asin(local.z()))));
    }

    private static float clamp(float degrees) {
        return Math.max(-MAX_DEG, Math.min(MAX_DEG, degrees));
    }
}
