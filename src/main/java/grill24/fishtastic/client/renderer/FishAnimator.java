package grill24.fishtastic.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import grill24.fishtastic.data.FishAnimationConfig;

import java.util.Random;

/**
 * Procedural fish poses, applied to the pose stack after the fish is placed: the nose turned by
 * {@code yawOffsetDeg}, then the motion of its locomotion (tail beat, bank, glide, drift pulse,
 * floor swell, anchored sway). The phase of each fish comes from its {@code Random}, so fish side by
 * side do not move in step.
 */
public final class FishAnimator {
    /** Tail beats per unit of animation time. */
    private static final float TAIL_RATE = 0.35F;
    /**
     * Largest tail swing in degrees; the idle beat uses half of it, 4.5°.
     */
    private static final float TAIL_DEG = 9.0F;
    private static final float GLIDE_BANK_DEG = 25.0F;
    private static final float SWAY_DEG = 5.0F;

    private FishAnimator() {
    }

    /** How far above a floor a resting fish's origin sits, for a fish of this size (blocks). */
    public static float floorPoseLift(FishAnimationConfig anim, float size) {
        // An upright sitter of size 2 sits 1 block up, a floor sitter 0.3.
        return switch (anim) {
            case FishAnimationConfig.UprightSit ignored -> 0.5F * size;
            case FishAnimationConfig.FloorSit ignored -> 0.15F * size;
            default -> 0.0F;
        };
    }

    /** The idle bob at time {@code t}; planted fish never bob. */
    public static float yBob(FishAnimationConfig anim, Random random, float t, float amplitudeScale) {
        if (anim instanceof FishAnimationConfig.Planted) {
            return 0.0F;
        }
        // Each phase() call draws a new float, so the phase holds steady only if the Random is
        // reseeded the same way each frame and drawn from in the same order.
        return amplitudeScale * 0.04F * (float) Math.sin(t * 0.1F + phase(random));
    }

    /** The generic idle swim: a gentle tail beat. */
    public static void apply(PoseStack poses, FishAnimationConfig anim, Random random, float t, float yawOffsetDeg,
                             float scale, boolean mirrored) {
        face(poses, yawOffsetDeg, mirrored);
        // Swings ±4.5°.
        poses.mulPose(Axis.YP.rotationDegrees(TAIL_DEG * 0.5F * (float) Math.sin(t * TAIL_RATE + phase(random))));
    }

    /** A swimmer under way: a faster, wider tail beat with speed, banked into the turn. */
    public static void applySwimming(PoseStack poses, FishAnimationConfig.HorizontalSwim anim, Random random,
                                     float tailClock, float yawOffsetDeg, boolean mirrored, float speedFactor,
                                     float bankDeg, float maxBankDeg, float scale) {
        face(poses, yawOffsetDeg, mirrored);
        // The bank is clamped to ±maxBankDeg and applied before the tail, so the tail beats in the
        // banked frame.
        poses.mulPose(Axis.ZP.rotationDegrees(Math.max(-maxBankDeg, Math.min(maxBankDeg, bankDeg))));
        // speedFactor 0 gives 4.5°, 1 gives 13.5°, and 1.5 or more stays at 18°.
        float amplitude = TAIL_DEG * (0.5F + Math.min(1.5F, speedFactor));
        poses.mulPose(Axis.YP.rotationDegrees(amplitude * (float) Math.sin(tailClock + phase(random))));
    }

    /** A glider: wings banked by {@code bank} (-1 to 1) and a slow undulation. */
    public static void applyGliding(PoseStack poses, FishAnimationConfig anim, Random random, float t,
                                    float yawOffsetDeg, float bank, float noseYawDeg, float scale, boolean mirrored) {
        face(poses, yawOffsetDeg, mirrored);
        // A bank of ±1 gives ±25°; the bank is not clamped here.
        poses.mulPose(Axis.ZP.rotationDegrees(bank * GLIDE_BANK_DEG));
        poses.mulPose(Axis.XP.rotationDegrees(4.0F * (float) Math.sin(t * 0.1F + phase(random))));
    }

    /** A drifter: a slow pulse that squeezes the body by {@code pulseSqueeze}. */
    public static void applyDrifting(PoseStack poses, FishAnimationConfig anim, Random random, float t,
                                     float yawOffsetDeg, float scale, boolean mirrored, float pulseSqueeze) {
        face(poses, yawOffsetDeg, mirrored);
        float pulse = 1.0F + 0.05F * pulseSqueeze * (float) Math.sin(t * 0.2F + phase(random));
        // Stretches height by the pulse and narrows width and depth by the same factor;
        // pulseSqueeze 1 swings ±5%.
        poses.scale(1.0F / pulse, pulse, 1.0F / pulse);
    }

    /** A bottom dweller: breathing swell, and a ripple along the body when {@code ripplePhase} is a number. */
    public static void applyBenthic(PoseStack poses, FishAnimationConfig anim, Random random, float t,
                                    float yawOffsetDeg, float noseYawDeg, float scale, boolean mirrored, float swell,
                                    float ripplePhase) {
        face(poses, yawOffsetDeg, mirrored);
        // A swell of 1 breathes ±3% in height.
        float breath = 1.0F + 0.03F * swell * (float) Math.sin(t * 0.08F + phase(random));
        poses.scale(1.0F, breath, 1.0F);
        // NaN means no ripple.
        if (!Float.isNaN(ripplePhase)) {
            poses.mulPose(Axis.ZP.rotationDegrees(6.0F * (float) Math.sin(ripplePhase)));
        }
    }

    public static void applyAnchored(PoseStack poses, FishAnimationConfig anim, Random random, float t,
                                     float yawOffsetDeg, float scale, boolean mirrored, float retract) {
        // Same as the full form with still false.
        applyAnchored(poses, anim, random, t, yawOffsetDeg, scale, mirrored, retract, false);
    }

    /** A planted fish: swaying from its base, pulled down into it by {@code retract} (0 to 1). */
    public static void applyAnchored(PoseStack poses, FishAnimationConfig anim, Random random, float t,
                                     float yawOffsetDeg, float scale, boolean mirrored, float retract, boolean still) {
        face(poses, yawOffsetDeg, mirrored);
        // A still fish skips phase(), so it draws one float fewer from the Random. A retract of 1
        // also stops the sway.
        float sway = still ? 0.0F : SWAY_DEG * (1.0F - retract) * (float) Math.sin(t * 0.05F + phase(random));
        poses.mulPose(Axis.XP.rotationDegrees(sway));
        // A retract of 1 sinks the fish half a block and halves its height.
        poses.translate(0.0F, -0.5F * retract, 0.0F);
        poses.scale(1.0F, 1.0F - 0.5F * retract, 1.0F);
    }

    private static void face(PoseStack poses, float yawOffsetDeg, boolean mirrored) {
        // Turns first, then mirrors across the fish's own x axis.
        poses.mulPose(Axis.YP.rotationDegrees(yawOffsetDeg));
        if (mirrored) {
            poses.scale(-1.0F, 1.0F, 1.0F);
        }
    }

    /** A fish's own phase, from its random stream. */
    private static float phase(Random random) {
        return random.nextFloat() * (float) (Math.PI * 2.0);
    }
}
