/*
 * Draws a single fish item in a fixed, repeatable idle pose. The constructor resolves the fish's
 * visuals, length and locomotion once. submit then builds the transform on a pushed pose, lets the
 * animator for that locomotion move it, scales it to the fish's length and resolves the item model
 * with the given wet flag. idleBob and idleBobAmplitude expose the vertical bob separately, and
 * both return zero for anchored fish. The Random is reseeded from the stack's hash on every use,
 * so the same stack gives the same motion frame after frame.
 */
package grill24.fishtastic.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import grill24.fishsim.core.Locomotion;
import grill24.fishtastic.data.FishAnimationConfig;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class CompanionFishPose {
    private final ItemStack stack;
    private final FishAnimationConfig anim;
    private final Locomotion locomotion;
    private final float length;
    /**
     * Seeds every Random handed to the animator, which keeps the pose repeatable across frames.
     */
    private final long seed;

    /**
     * Reused by every submit; FishRenderMedium.resolve refills it before each submission.
     */
    private final ItemStackRenderState renderState = new ItemStackRenderState();
    /**
     * Reseeded at the start of submit, so it carries no sequence from one frame to the next.
     */
    private final Random random = new Random();

    public CompanionFishPose(ItemStack fish, Level level, float minLength) {
        FishVisuals.ResolvedFishRender render = FishVisuals.resolve(fish, level);
        // Keeps a single-item copy of the stack for model resolution.
        this.stack = fish.copyWithCount(1);
        this.anim = render.animation();
        // minLength is a floor on the drawn size: a rendered length of 0.3 with minLength 0.5
        // gives 0.5.
        this.length = Math.max(FishVisuals.renderedLength(fish, render.renderCalibration()), minLength);
        this.locomotion = FishVisuals.locomotionOf(anim);
        this.seed = fish.hashCode();
    }

    public float floorLift() {
        // Uses the clamped length, so the lift matches the size submit actually draws.
        return FishAnimator.floorPoseLift(anim, length);
    }

    public float baseX() {
        // Only Planted configs carry a base x offset; every other config reports 0.
        return anim instanceof FishAnimationConfig.Planted p ? p.baseX() : 0f;
    }

    public float length() {
        return length;
    }

    public float idleBobAmplitude() {
        // Anchored fish never bob, which matches idleBob returning 0 for them.
        if (locomotion == Locomotion.ANCHORED) return 0f;
        return switch (anim) {
            case FishAnimationConfig.HorizontalSwim cfg -> cfg.bobAmplitude();
            case FishAnimationConfig.BellyDown cfg -> cfg.bobAmplitude();
            case FishAnimationConfig.UprightFloat cfg -> cfg.bobAmplitude();
            default -> 0f;
        };
    }

    public float idleBob(float gameTimeTicks) {
        if (locomotion == Locomotion.ANCHORED) return 0f;
        // A fresh Random on the same seed keeps the bob repeatable; the clock rate is the one
        // submit uses.
        return FishAnimator.yBob(anim, new Random(seed), gameTimeTicks * CompanionRender.IDLE_CLOCK_RATE, 1f);
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector nodes, int light, float gameTimeTicks,
            float extraYawDeg, float tiltDeg, float retract, boolean wet) {
        // The 0.001 floor keeps the scale above zero even when length is zero or negative.
        float scale = Math.max(length, 0.001f);
        random.setSeed(seed);

        poseStack.pushPose();
        if (extraYawDeg != 0f) poseStack.mulPose(Axis.YP.rotationDegrees(extraYawDeg));
        if (tiltDeg != 0f) poseStack.mulPose(Axis.XP.rotationDegrees(tiltDeg));

        float t = gameTimeTicks * CompanionRender.IDLE_CLOCK_RATE;
        // Anchored fish also get the retract amount, drifting fish get zero squeeze, and
        // everything else takes the generic animation.
        if (locomotion == Locomotion.ANCHORED) {
            FishAnimator.applyAnchored(poseStack, anim, random, t, 0f, scale, false, retract, true);
        } else if (locomotion == Locomotion.DRIFT) {
            FishAnimator.applyDrifting(poseStack, anim, random, t, 0f, scale, false, 0f);
        } else {
            FishAnimator.apply(poseStack, anim, random, t, 0f, scale, false);
        }
        // The scale is applied after the animator's transforms, so the unit-sized model comes out
        // at the fish's length.
        poseStack.scale(scale, scale, scale);
        // The wet flag only holds during this resolution; it selects the model variant through
        // FishRenderMedium.Submerged.
        FishRenderMedium.resolve(Minecraft.getInstance().getItemModelResolver(), renderState, stack, wet);
        renderState.submit(poseStack, nodes, light, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
