/*
 * Animates and draws a companion fish, keeping separate state for slots 0 to 2. tick runs once per
 * game tick. It eases tilt, pitch, retract and shiver toward targets chosen from the PoseHint and
 * Temperament, after saving the old values so the partial-tick getters can interpolate. submit
 * runs per frame for one slot. It moves the pose to the fish relative to the camera, applies yaw,
 * mood pitch, an optional lean toward the watched target, shiver and roll, then the animator for
 * the fish's locomotion. It finishes by scaling and resolving the model with a debounced wet/dry
 * flag. The tail clock, the wet debounce and the render state are all kept per slot.
 */
package grill24.fishtastic.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import grill24.fishsim.companion.CompanionAgent;
import grill24.fishsim.companion.PoseHint;
import grill24.fishsim.companion.Temperament;
import grill24.fishsim.companion.Vec;
import grill24.fishsim.core.Locomotion;
import grill24.fishtastic.data.FishAnimationConfig;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CompanionRender {
    public static final float SWIM_CLOCK_RATE = 0.55f;
    /**
     * Shared with CompanionFishPose.idleBob, so idle bobs there match the clock used here.
     */
    public static final float IDLE_CLOCK_RATE = 0.6f;
    public static final float DEFAULT_UPRIGHT_SWELL = 2.5f;
    /**
     * Mutable and static, so changing it affects every instance; it multiplies squash for
     * UprightSit fish in the benthic branch.
     */
    public static float uprightSwell = DEFAULT_UPRIGHT_SWELL;
    public static final float DEFAULT_DRIFT_SQUEEZE = 3.0f;
    /**
     * Mutable and static; the drift animator receives pulse times this value as its squeeze.
     */
    public static float driftSqueeze = DEFAULT_DRIFT_SQUEEZE;

    /**
     * Divisor that turns a forward phase step into tail clock units: a step of 1.0053 radians adds
     * 2.
     */
    private static final float PHASE_PER_TICK = 0.50265485f;
    /**
     * Serves as both the GLEE roll amplitude and the bank normalizer for gliding, so a 14° bank
     * becomes 0.5.
     */
    private static final float GLIDE_BANK_MAX = 28f;
    private static final float NOSE_FORWARD = 90f;

    private static final float TILT_DEG = 25f;
    private static final float TILT_RATE = 2.5f;
    private static final float BEG_PITCH = -15f;
    private static final float MILD_PITCH = -5f;
    private static final float PITCH_RATE = 1.5f;
    /**
     * Retract moves at most 0.15 per tick, so a full duck from 0 takes 7 ticks.
     */
    private static final float RETRACT_RATE = 0.15f;
    private static final float MOON_PITCH = -28f;

    private static final float SHIVER_ROLL_DEG = 5f;
    private static final float SHIVER_YAW_DEG = 2.5f;
    private static final float SHIVER_RATE = 2.2f;
    /**
     * Shiver eases in by 0.1 per tick, so it reaches full strength 10 ticks after SHIVER begins.
     */
    private static final float SHIVER_EASE = 0.1f;

    private final ItemStack stack;
    private final FishAnimationConfig anim;
    private final Locomotion locomotion;
    private final float length;
    private final long seed;

    private final Random random = new Random();
    /**
     * Per-slot arrays of length 3, so slot must be 0, 1 or 2.
     */
    private final ItemStackRenderState[] states = new ItemStackRenderState[3];
    private final float[] tailClock = new float[3];
    /**
     * NaN marks a slot with no phase sample yet.
     */
    private final float[] lastPhase = {Float.NaN, Float.NaN, Float.NaN};

    private final boolean[] wet = new boolean[3];
    /**
     * Game time when the sampled medium first disagreed with wet; NaN when it agrees.
     */
    private final float[] mediumFlipSince = {Float.NaN, Float.NaN, Float.NaN};
    private final boolean[] mediumSampled = new boolean[3];

    private static final float MEDIUM_HOLD_TICKS = 4f;

    /**
     * Each current/previous pair below is saved at the start of tick and interpolated by the
     * partial-tick getters.
     */
    private float tilt;
    private float prevTilt;

    private float hintPitch;
    private float prevHintPitch;

    private float retract;
    private float prevRetract;

    private float shiver;
    private float prevShiver;

    /**
     * Counts calls to tick and drives the sine wobbles for DANCE, GLEE and SLEEPY.
     */
    private float reactionClock;

    /**
     * Stays BASELINE until the three-argument tick supplies another temperament.
     */
    private Temperament temperament = Temperament.BASELINE;

    /**
     * Offset from the agent to its look target, or null when there is none; only used for the lean
     * in submit.
     */
    private Vec watchDirection;

    private boolean watching;

    public CompanionRender(ItemStack fish, Level level) {
        FishVisuals.ResolvedFishRender render = FishVisuals.resolve(fish, level);
        this.stack = fish.copyWithCount(1);
        this.anim = render.animation();
        this.length = FishVisuals.renderedLength(fish, render.renderCalibration());
        this.locomotion = FishVisuals.locomotionOf(anim);
        // The seed comes from the species id rather than the stack, and submit mixes in the slot.
        this.seed = FishVisuals.speciesId(fish);
        for (int i = 0; i < states.length; i++) states[i] = new ItemStackRenderState();
    }

    public Locomotion locomotion() {
        return locomotion;
    }

    public float length() {
        return length;
    }

    /**
     * The lift shrinks with appear, so a fish fading in rises from the floor in step with its
     * scale.
     */
    public double floorPoseLift(float appear) {
        float scale = Math.max(length, 0.001f) * appear;
        return FishAnimator.floorPoseLift(anim, scale);
    }

    public Vec lightSamplePosition(Vec pos, float appear, boolean onFloor) {
        // On the floor, light is sampled at the lifted position the fish is drawn at.
        return onFloor ? pos.add(0, floorPoseLift(appear), 0) : pos;
    }

    public void tick(CompanionAgent agent) {
        tick(agent.poseHint(), agent.temperament(),
                agent.lookTarget() == null ? null : agent.lookTarget().sub(agent.position()));
    }

    public void tick(PoseHint hint, Temperament temperament, Vec watchDirection) {
        this.temperament = temperament;
        this.watchDirection = watchDirection;
        tick(hint);
    }

    /**
     * Copies the current values into the previous fields before updating them, so the lerps in
     * hintTilt and similar getters span exactly the last tick.
     */
    public void tick(PoseHint hint) {
        prevTilt = tilt;
        prevHintPitch = hintPitch;
        prevRetract = retract;
        prevShiver = shiver;
        reactionClock += 1f;

        watching = hint == PoseHint.WATCH;

        // The rhythm rate per tick is 0.11 for stillness above 0.8, 0.17 for nuzzlers and 0.25
        // otherwise; after 10 ticks a baseline fish is at 2.5 radians.
        float rhythm = reactionClock * (temperament.stillness() > 0.8f ? 0.11f
                : temperament.nuzzle() ? 0.17f : 0.25f);
        // Irregular, jittery temperaments add a wobble of up to 0.6 radians to the rhythm.
        if (temperament.regular() < 1f && temperament.jitter() > 1.3f) {
            rhythm += 0.6f * Mth.sin(reactionClock * 0.47f);
        }
        // The dance roll amplitude is 7° for guard, 29° for still fish, 12° for nuzzlers and 20°
        // otherwise; dancePitch swings twice as fast.
        float danceRoll = (temperament.guard() ? 7f
                : temperament.stillness() > 0.8f ? 29f
                : temperament.nuzzle() ? 12f : 20f) * Mth.sin(rhythm);
        float dancePitch = (temperament.guard() ? 30f : temperament.nuzzle() ? 5f : 12f) * Mth.sin(rhythm * 2f);

        // The first matching hint wins; any hint not listed targets zero roll.
        float roll = hint == PoseHint.TILT ? TILT_DEG
                : hint == PoseHint.WATCH ? 12f
                : hint == PoseHint.DANCE ? danceRoll
                : hint == PoseHint.GLEE ? GLIDE_BANK_MAX * Mth.sin(reactionClock * 0.18f)
                : hint == PoseHint.SLEEPY ? 9f + 4f * Mth.sin(reactionClock * 0.045f)
                : 0f;
        // Moves at most 2.5° per tick, so reaching the 25° TILT roll from level takes 10 ticks.
        tilt = approach(tilt, roll, TILT_RATE);

        // Pitch targets follow the same first-match chain; WATCH uses 80% of the BEG pitch, which
        // is -12°.
        float pitch = hint == PoseHint.BEG ? BEG_PITCH
                : hint == PoseHint.MILD ? MILD_PITCH
                : hint == PoseHint.MOON_GAZE ? MOON_PITCH
                : hint == PoseHint.DIP ? 32f
                : hint == PoseHint.DROOP ? 22f
                : hint == PoseHint.SLEEPY ? 18f + 5f * Mth.sin(reactionClock * 0.06f)
                : hint == PoseHint.WATCH ? BEG_PITCH * 0.8f
                : hint == PoseHint.DANCE ? dancePitch
                : 0f;
        shiver = approach(shiver, hint == PoseHint.SHIVER ? 1f : 0f, SHIVER_EASE);
        hintPitch = approach(hintPitch, pitch, PITCH_RATE);
        retract = approach(retract, hint == PoseHint.DUCK ? 1f : 0f, RETRACT_RATE);
    }

    public float hintTilt(float partialTick) {
        return Mth.lerp(partialTick, prevTilt, tilt);
    }

    public float hintPitch(float partialTick) {
        return Mth.lerp(partialTick, prevHintPitch, hintPitch);
    }

    public float retract(float partialTick) {
        return Mth.lerp(partialTick, prevRetract, retract);
    }

    public float shiver(float partialTick) {
        return Mth.lerp(partialTick, prevShiver, shiver);
    }

    /**
     * Returns zero once shiver has eased back to 0; otherwise it scales a 5° sine by the shiver
     * weight.
     */
    public float shiverRoll(float partialTick, float gameTime, int slot) {
        float cold = shiver(partialTick);
        return cold <= 0f ? 0f : cold * SHIVER_ROLL_DEG * Mth.sin(shiverPhase(gameTime, slot));
    }

    public float shiverYaw(float partialTick, float gameTime, int slot) {
        float cold = shiver(partialTick);
        // The yaw sine runs 1.37 times faster and 0.8 radians ahead, so yaw and roll never move in
        // lockstep.
        return cold <= 0f ? 0f
                : cold * SHIVER_YAW_DEG * Mth.sin(shiverPhase(gameTime, slot) * 1.37f + 0.8f);
    }

    private static float shiverPhase(float gameTime, int slot) {
        // Each slot is offset by 1.9 radians, so fish in different slots shiver out of step.
        return gameTime * SHIVER_RATE + slot * 1.9f;
    }

    public boolean submit(PoseStack poseStack, SubmitNodeCollector nodes, Vec3 cam, int slot, Vec pos,
            float yawDeg, float faceDeg, float pitchDeg, float bankDeg, float appear, float tailPhase,
            float speedFactor, float pulse, float squash, boolean riding, float gameTime, int light,
            boolean onFloor, boolean ripple) {
        // The tail clock advances before the appear check, so phase tracking stays continuous
        // while the fish is hidden; the method returns false and draws nothing when appear ≤ 0.
        float clock = advanceTail(slot, tailPhase);
        if (appear <= 0f) return false;
        float scale = Math.max(length, 0.001f) * appear;
        float t = gameTime * IDLE_CLOCK_RATE;
        // The fraction of gameTime acts as the partial tick: 105.25 gives 0.25.
        float partial = gameTime - (float) Math.floor(gameTime);
        double lift = onFloor ? floorPoseLift(appear) : 0.0;

        poseStack.pushPose();
        // Translates relative to the camera, lifted by the floor pose lift when on the floor.
        poseStack.translate(pos.x() - cam.x, pos.y() + lift - cam.y, pos.z() - cam.z);
        poseStack.mulPose(Axis.YP.rotationDegrees(-yawDeg));

        // Drifting fish get 90° added to their pitch.
        float tiltDeg = locomotion == Locomotion.DRIFT ? pitchDeg + 90f : pitchDeg;
        // While riding and watching a known direction, the lean replaces both the mood pitch and
        // the hint roll.
        boolean sourceLean = riding && watching && watchDirection != null;
        float moodPitch = sourceLean ? 0f : hintPitch(partial);
        if (onFloor) {
            poseStack.mulPose(Axis.XP.rotationDegrees(tiltDeg));
            // On the floor, the mood pitch goes through the ground hinge instead of the plain
            // pitch, so only raising pitches take effect.
            applyGroundHinge(poseStack, moodPitch, scale * 0.5f, (float) lift);
        } else {
            poseStack.mulPose(Axis.XP.rotationDegrees(tiltDeg + moodPitch));
        }
        if (sourceLean) {
            // The lean is computed from the current pose matrix, so it must come after the yaw and
            // pitch above.
            CompanionFeatureLean.Lean lean = CompanionFeatureLean.toward(poseStack.last().pose(), watchDirection);
            poseStack.mulPose(Axis.XP.rotationDegrees(lean.pitch()));
            poseStack.mulPose(Axis.ZP.rotationDegrees(lean.roll()));
        }
        float tremor = shiverYaw(partial, gameTime, slot);
        if (tremor != 0f) poseStack.mulPose(Axis.YP.rotationDegrees(tremor));
        // FloorSit fish lying on the floor ignore the hint roll but still shiver.
        boolean lyingFlat = onFloor && anim instanceof FishAnimationConfig.FloorSit;
        float roll = (sourceLean || lyingFlat ? 0f : hintTilt(partial)) + shiverRoll(partial, gameTime, slot);
        if (roll != 0f) poseStack.mulPose(Axis.ZP.rotationDegrees(roll));
        if (locomotion == Locomotion.DRIFT) {
            // Drifting fish take an extra yaw of yawDeg minus faceDeg, wrapped to -180..180: yaw
            // 350 and face 10 give -20.
            poseStack.mulPose(Axis.YP.rotationDegrees(Mth.wrapDegrees(yawDeg - faceDeg)));
        }

        // Each slot gets a distinct but stable random sequence derived from the species seed.
        random.setSeed(seed * 31 + slot);
        // A riding HorizontalSwim fish skips the tail-driven swim and falls through to the
        // locomotion branches.
        if (!riding && anim instanceof FishAnimationConfig.HorizontalSwim swim) {
            FishAnimator.applySwimming(poseStack, swim, random, clock * SWIM_CLOCK_RATE, NOSE_FORWARD, false,
                    speedFactor, bankDeg, Float.POSITIVE_INFINITY, scale);
        } else if (locomotion == Locomotion.GLIDE) {
            FishAnimator.applyGliding(poseStack, anim, random, t, NOSE_FORWARD,
                    Mth.clamp(bankDeg / GLIDE_BANK_MAX, -1f, 1f), NOSE_FORWARD, scale, false);
        } else if (locomotion == Locomotion.DRIFT) {
            FishAnimator.applyDrifting(poseStack, anim, random, t, NOSE_FORWARD, scale, false, pulse * driftSqueeze);
        } else if (locomotion == Locomotion.BENTHIC) {
            float swell = anim instanceof FishAnimationConfig.UprightSit ? squash * uprightSwell : squash;
            // Passes tailPhase for the ripple only when ripple is set, and NaN otherwise.
            FishAnimator.applyBenthic(poseStack, anim, random, t, NOSE_FORWARD, NOSE_FORWARD, scale, false,
                    swell, ripple ? tailPhase : Float.NaN);
        } else if (locomotion == Locomotion.ANCHORED) {
            FishAnimator.applyAnchored(poseStack, anim, random, t, NOSE_FORWARD, scale, false, retract(partial));
        } else {
            FishAnimator.apply(poseStack, anim, random, t, NOSE_FORWARD, scale, false);
        }
        poseStack.scale(scale, scale, scale);

        ItemStackRenderState state = states[slot];
        FishRenderMedium.resolve(Minecraft.getInstance().getItemModelResolver(), state, stack,
                wetAt(slot, new Vec(pos.x(), pos.y() + lift, pos.z()), gameTime));
        state.submit(poseStack, nodes, light, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
        return true;
    }

    /**
     * Only negative (raising) pitches apply. The pose pivots about the point (0, -lift,
     * -halfLength): translate there, rotate, then translate back. A pitch of -15 rotates by -15°;
     * a pitch of 20 does nothing.
     */
    static void applyGroundHinge(PoseStack poseStack, float pitchDeg, float halfLength, float lift) {
        float raise = Math.min(pitchDeg, 0f);
        if (raise == 0f) return;
        poseStack.translate(0f, -lift, -halfLength);
        poseStack.mulPose(Axis.XP.rotationDegrees(raise));
        poseStack.translate(0f, lift, halfLength);
    }

    // The wet/dry look only flips once the new medium has held for MEDIUM_HOLD_TICKS.
    public boolean wetAt(int slot, Vec pos, float gameTime) {
        // With no client level the fish counts as dry. The first sample is adopted at once. If
        // game time runs backwards the hold restarts. For example, a dry fish that enters water at
        // 100 and stays there turns wet at 104, and a return to dry before then clears the pending
        // flip.
        ClientLevel level = Minecraft.getInstance().level;
        boolean water = level != null
                && level.getFluidState(BlockPos.containing(pos.x(), pos.y(), pos.z())).is(FluidTags.WATER);
        if (!mediumSampled[slot] || water == wet[slot]) {
            mediumSampled[slot] = true;
            wet[slot] = water;
            mediumFlipSince[slot] = Float.NaN;
        } else if (Float.isNaN(mediumFlipSince[slot]) || gameTime < mediumFlipSince[slot]) {
            mediumFlipSince[slot] = gameTime;
        } else if (gameTime - mediumFlipSince[slot] >= MEDIUM_HOLD_TICKS) {
            wet[slot] = water;
            mediumFlipSince[slot] = Float.NaN;
        }
        return wet[slot];
    }

    // Accumulates forward phase steps (wrapping at 2*PI) into a per-slot tail clock.
    private float advanceTail(int slot, float phase) {
        float last = lastPhase[slot];
        lastPhase[slot] = phase;
        if (Float.isNaN(last)) return tailClock[slot];
        float step = phase - last;
        if (step < -Math.PI) step += (float) (Math.PI * 2d);
        if (step > 0f && step < Math.PI) tailClock[slot] += step / PHASE_PER_TICK;
        return tailClock[slot];
    }

    /**
     * Moves toward target by at most speed and never overshoots: from 0 toward 25 at 2.5 gives
     * 2.5.
     */
    private static float approach(float value, float target, float speed) {
        if (value < target) return Math.min(target, value + speed);
        return Math.max(target, value - speed);
    }
}
