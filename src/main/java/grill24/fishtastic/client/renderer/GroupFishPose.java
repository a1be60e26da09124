package grill24.fishtastic.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import grill24.fishsim.core.FlockEngine;
import grill24.fishtastic.data.FishAnimationConfig;

import java.util.Random;

import org.jetbrains.annotations.Nullable;

/**
 * Poses fish {@code i} of a flock engine, relative to the engine's origin: at its interpolated
 * position, turned to its heading and pitched along its climb, lifted and turned by a leap when
 * {@code jump} is given, then animated by {@link FishAnimator} and offset by {@code (mx, my, mz)} in
 * its own frame.
 */
public final class GroupFishPose {
    /** Item models face +X; the engine's heading 0 faces +Z. */
    private static final float NOSE_FORWARD = 90.0F;

    private GroupFishPose() {
    }

    public static void apply(PoseStack poses, FlockEngine engine, FishAnimationConfig anim, int i, float t,
                             float mx, float my, float mz, Random random) {
        // Without a leap the beat is the time t itself.
        apply(poses, engine, anim, i, t, mx, my, mz, null, random);
    }

    /**
     * {@code jump} is {dx, dy, dz, pitch, yaw, takeoff blend, beat}: the leap's offset, its pitch and
     * yaw in degrees, how far the take-off has blended in, and the animation beat.
     */
    public static void apply(PoseStack poses, FlockEngine engine, FishAnimationConfig anim, int i, float t,
                             float mx, float my, float mz, float @Nullable [] jump, Random random) {
        // The leap offset is applied before any rotation, so it moves the fish along the engine's
        // axes, not along its heading.
        poses.translate(engine.renderX[i], engine.renderY[i], engine.renderZ[i]);
        float yaw = engine.yawDeg[i];
        float vl = engine.velL()[i];
        float vy = engine.velY()[i];
        float vd = engine.velD()[i];
        // Climb angle from vertical against horizontal speed: vy 1 over a horizontal speed of 1
        // gives 45 degrees; a fish at rest gives 0.
        float pitch = (float) Math.toDegrees(Math.atan2(vy, Math.sqrt(vl * vl + vd * vd)));
        float beat = t;
        if (jump != null) {
            poses.translate(jump[0], jump[1], jump[2]);
            // The leap's yaw adds in step with the take-off blend: 90 degrees at blend 0.5 turns
            // the fish 45.
            yaw += jump[4] * jump[5];
            // Blend 0 keeps the swimming pitch, 1 takes the leap's; swim 10, leap 50, blend 0.5
            // gives 30.
            pitch = pitch * (1.0F - jump[5]) + jump[3] * jump[5];
            beat = jump[6];
        }
        poses.mulPose(Axis.YP.rotationDegrees(-yaw));
        // Pitch comes after yaw so it tilts the fish about its own side axis.
        poses.mulPose(Axis.XP.rotationDegrees(-pitch));
        FishAnimator.apply(poses, anim, random, beat, NOSE_FORWARD, engine.lengths[i], false);
        poses.translate(mx, my, mz);
    }
}
