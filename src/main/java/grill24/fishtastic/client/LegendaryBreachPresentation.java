/*
 * Runs the client-side presentation of one legendary surface jump. It mirrors a jump clock from
 * FishSchoolSim and turns exit and entry crossings into particle bursts and queued sound cues.
 * Each frame it draws a ribbon along the arc, apex glows, star fields and entry rings in the
 * world, plus a tinted overlay, sunbursts and stars on the HUD. The owner calls reconstruct when
 * attaching to a jump already under way, tick once per client tick (with a null clock once no
 * clock is available), onCrossing per crossing, then playPendingAudio or discardPendingAudio, and
 * the submit and render methods per frame. All of these share the mirrored source-time window, the
 * focus point and a cleanup countdown in which -1 means live, a positive value means fading, and 0
 * with no particles means expired.
 */
package grill24.fishtastic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.client.renderer.FishtasticRenderPipelines;
import grill24.fishtastic.school.FishSchoolSim;
import grill24.fishtastic.school.SurfaceJumpPlaybackProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * Client-side visuals and audio for one legendary surface jump.
 */
public final class LegendaryBreachPresentation {

    /**
     * Seven RGB colors with no alpha byte. Bursts pick one at random and ribbon beads map their
     * position along the arc to an index. Stars hash to one, and the three entry rings use (ring *
     * 2 + 4) % 7, which gives indices 4, 6 and 1.
     */
    private static final int[] RAINBOW = {0xff596b, 0xffb34f, 0xf8e66b, 0x8cf28d, 0x68e7f4, 0x7995ff, 0xd58bff};
    /**
     * Live particle limit. addParticle evicts from index 0, the oldest, so the list behaves as a
     * first-in, first-out buffer once it is full.
     */
    private static final int FULL_PARTICLE_CAP = 160;
    /**
     * Limit used while reduced is on; trimParticleCap drops the oldest entries down to it when
     * reduced switches on.
     */
    private static final int REDUCED_PARTICLE_CAP = 32;
    private static final Identifier SUNBURST_TEXTURE = Fishtastic.id("textures/particle/legendary_sunburst.png");
    private static final Identifier GLOW_TEXTURE = Fishtastic.id("textures/particle/legendary_glow.png");
    private static final Identifier SPARKLE_TEXTURE = Fishtastic.id("textures/particle/legendary_sparkle.png");
    private static final Identifier SPARKLE8_TEXTURE = Fishtastic.id("textures/particle/legendary_sparkle8.png");

    /**
     * Builds one render type on the world sparkle glow pipeline, with the given texture bound to
     * Sampler0, the overlay enabled and sort-on-upload requested. It is used for the three star
     * and glow textures below.
     */
    private static RenderType sparkleType(String name, Identifier texture) {
        return RenderType.create(
                "fishtastic_" + name,
                RenderSetup.builder(FishtasticRenderPipelines.WORLD_SPARKLE_GLOW)
                        .withTexture("Sampler0", texture)
                        .useOverlay()
                        .sortOnUpload()
                        .createRenderSetup()
        );
    }

    private static final RenderType GLOW_TYPE = sparkleType("legendary_glow", GLOW_TEXTURE);
    private static final RenderType SPARKLE_TYPE = sparkleType("legendary_sparkle", SPARKLE_TEXTURE);
    private static final RenderType SPARKLE8_TYPE = sparkleType("legendary_sparkle8", SPARKLE8_TEXTURE);
    /**
     * Pixel size of the HUD textures; drawGlow scales by size / textureSize, so a requested size
     * of 128 draws the 256 sunburst at half scale.
     */
    private static final int SUNBURST_SIZE = 256;
    private static final int SPARKLE_SIZE = 64;

    /** Sprite markers for star-style particles. */
    private static final int SPARKLE = -1;
    /**
     * Both markers are negative, so submitWorld sends any sprite below zero down the star path.
     * Non-negative sprites index FishSchoolClientRuntime.MOTE_RENDER_TYPES instead.
     */
    private static final int SPARKLE8 = -2;
    /** Size multiplier for star-style particles. */
    private static final float SPARKLE_SCALE = 1.7F;
    /** Star count of the world star field around the apex. */
    private static final int WORLD_STARS = 13;
    /**
     * HUD star count. These stars use indices WORLD_STARS to WORLD_STARS + 7 in star(), so their
     * hash streams never overlap the world stars'.
     */
    private static final int SCREEN_STARS = 8;
    /** Leading world stars drawn larger with the eight-point sprite. */
    private static final int HERO_STARS = 3;
    /**
     * Packed light value that fullVertex writes on every glow and star vertex.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    /**
     * Entry age, in source ticks, over which submitRibbon's sweep front runs from 0 to 1 along the
     * ribbon.
     */
    private static final float RIBBON_FADE_TICKS = 24.0F;
    /** Width of the sweep front that fades ribbon beads out. */
    private static final float RIBBON_BEAD_FADE = 0.45F;

    /**
     * A sprite that moves at a constant velocity with no gravity or drag. It keeps its previous
     * position so frames can interpolate between ticks.
     */
    private static final class Particle {
        double px;
        double py;
        double pz;
        double x;
        double y;
        double z;
        final double vx;
        final double vy;
        final double vz;
        final float size;
        final int color;
        /** Billboard sprite atlas index, or a star style: {@link #SPARKLE} / {@link #SPARKLE8}. */
        final int sprite;
        final float lifetime;
        final float spin;
        final float phase;
        float age;

        /**
         * The previous position starts equal to the spawn point, so a frame drawn before the first
         * tick interpolates to the spawn point rather than from elsewhere.
         */
        Particle(double x, double y, double z, double vx, double vy, double vz, float size, float lifetime, int color, int sprite, float spin, float phase) {
            this.x = x;
            this.px = x;
            this.y = y;
            this.py = y;
            this.z = z;
            this.pz = z;
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
            this.size = size;
            this.lifetime = lifetime;
            this.color = color;
            this.sprite = sprite;
            this.spin = spin;
            this.phase = phase;
        }

        /**
         * Saves the current position as previous, then steps by velocity times delta. delta is
         * measured in source ticks, so a catch-up step of 3 moves three times as far and ages
         * three times as much.
         */
        void tick(double delta) {
            px = x;
            py = y;
            pz = z;
            x += vx * delta;
            y += vy * delta;
            z += vz * delta;
            age += (float) delta;
        }

        /**
         * Inclusive test, so a particle with lifetime 18 is removed on the tick its age reaches
         * 18.
         */
        boolean expired() {
            return age >= lifetime;
        }
    }

    private final UUID school;
    private final int epoch;
    private final UUID member;
    private final long startStep;
    /**
     * Drives burst placement and each particle's spin and phase; star() never draws from it, so
     * the star field does not depend on how many bursts fired.
     */
    private final Random random;
    private final long starSeed;
    /**
     * Ordered oldest first; both cap methods rely on this when they remove index 0.
     */
    private final List<Particle> particles = new ArrayList<>();

    /**
     * Mirrored from the jump clock. previous and current bracket the last tick, so frames can
     * interpolate the render time between them with partialTick.
     */
    private double previousSourceTime;
    private double sourceTime;
    private double exitSourceTime;
    private double apexSourceTime;
    private double entrySourceTime;
    /**
     * Vec3.ZERO serves as the "never sampled" marker; hudPriority checks for it by reference, and
     * updateFocus replaces it with a new object on the first successful sample.
     */
    private Vec3 focusPosition = Vec3.ZERO;
    private Vec3 entryPosition = Vec3.ZERO;

    /**
     * The Emitted flags stop a burst from firing twice. The CuePlayed flags stop a cue from being
     * queued twice, and the CuePending flags hold a queued cue until playPendingAudio or
     * discardPendingAudio clears it.
     */
    private boolean hasExit;
    private boolean hasEntry;
    private boolean exitBurstEmitted;
    private boolean entryBurstEmitted;
    private boolean takeoffCuePlayed;
    private boolean apexCuePlayed;
    private boolean entryCuePlayed;
    private boolean takeoffCuePending;
    private boolean apexCuePending;
    private boolean entryCuePending;
    /**
     * Set only by beginCleanup, and only while no entry has been seen. Once set it never clears,
     * and it suppresses the HUD and hudPriority.
     */
    private boolean cancelled;
    /**
     * -1 means live. Any value of zero or more counts down by 1 per tick and scales alpha over its
     * last 4 ticks.
     */
    private float cleanupTicks = -1F;
    /**
     * Source ticks since the entry crossing; drives ring growth, the ribbon sweep and the HUD
     * fade.
     */
    private float entryAge;
    private boolean reduced;
    private boolean minimalParticles;

    /**
     * Parallel arrays that hold one bead per ribbon sample. ribbonCount is 0 until the first
     * successful sampleRibbon, and nothing is drawn while it is 0.
     */
    private Vec3[] ribbonPoints = new Vec3[0];
    private float[] ribbonSizes = new float[0];
    private float[] ribbonSpins = new float[0];
    private int[] ribbonColors = new int[0];
    private int ribbonCount;
    /**
     * Becomes true once a sample up to the entry time succeeds; after that the ribbon stays frozen
     * at its final shape.
     */
    private boolean ribbonComplete;
    /**
     * Step most recently added to particle ages and to entryAge; renderAge uses it to rewind those
     * ages to the current frame.
     */
    private float lastParticleDelta;
    private float lastEntryDelta;

    /**
     * Copies the clock's times and builds the random seed. The seed XORs both UUIDs (their low
     * halves rotated), the epoch shifted into the high 32 bits and the start step. Identical
     * inputs give identical burst draws and an identical star field.
     */
    public LegendaryBreachPresentation(UUID school, int epoch, UUID member, FishSchoolSim.SurfaceJumpClock clock) {
        this.school = school;
        this.epoch = epoch;
        this.member = member;
        this.startStep = clock.startStep();
        this.previousSourceTime = clock.previousSourceTime();
        this.sourceTime = clock.sourceTime();
        this.exitSourceTime = clock.exitSourceTime();
        this.apexSourceTime = clock.apexSourceTime();
        this.entrySourceTime = clock.entrySourceTime();
        long seed = school.getMostSignificantBits()
                ^ Long.rotateLeft(school.getLeastSignificantBits(), 19)
                ^ ((long) epoch << 32)
                ^ member.getMostSignificantBits()
                ^ Long.rotateLeft(member.getLeastSignificantBits(), 7)
                ^ startStep;
        this.random = new Random(seed);
        // The star seed is derived from the same seed by multiplication, so star hashes differ
        // from the Random stream while staying deterministic.
        this.starSeed = seed * 0x9E3779B97F4A7C15L;
    }

    public UUID member() {
        return member;
    }

    public Vec3 focusPosition() {
        return focusPosition;
    }

    public int activeParticleCount() {
        return particles.size();
    }

    /**
     * Needs both a finished countdown and no particles left. While live (-1) or fading, this stays
     * false even when the particle list is empty.
     */
    public boolean expired() {
        return cleanupTicks == 0.0F && particles.isEmpty();
    }

    /**
     * True only while no cleanup has begun and the jump was not cancelled.
     */
    public boolean hasLiveClock() {
        return cleanupTicks < 0.0F && !cancelled;
    }

    /**
     * Rebuilds state when attaching to a jump already in progress. Phases passed before the
     * clock's previous source time are marked done, so no burst or cue fires for them. For
     * example, with exit 10, apex 20, entry 30 and previous 25, exit is marked emitted and played
     * and the apex cue is marked played. Entry is left for the live path.
     */
    public void reconstruct(FishSchoolSim sim, BlockPos origin, FishSchoolSim.SurfaceJumpClock clock, boolean reduced, boolean minimalParticles, float length) {
        syncClock(clock);
        this.reduced = reduced;
        this.minimalParticles = minimalParticles;
        trimParticleCap();
        double[] pose = new double[7];
        // Tested against previousSourceTime, so a threshold crossed in the latest step is not
        // marked done here and stays for tick or onCrossing to handle.
        boolean exitAlreadyObserved = clock.previousSourceTime() >= exitSourceTime;
        boolean apexAlreadyObserved = clock.previousSourceTime() >= apexSourceTime;
        boolean entryAlreadyObserved = clock.previousSourceTime() >= entrySourceTime;
        // The exit flags are set only if the arc can be sampled at the exit time. apexCuePlayed,
        // on the next line, is set whatever the sample result.
        if (sourceTime >= exitSourceTime && exitAlreadyObserved && sim.surfaceJumpArcSample(member, exitSourceTime, pose)) {
            hasExit = true;
            exitBurstEmitted = true;
            takeoffCuePlayed = true;
        }
        apexCuePlayed = apexAlreadyObserved;
        if (sourceTime >= entrySourceTime && entryAlreadyObserved && sim.surfaceJumpArcSample(member, entrySourceTime, pose)) {
            hasEntry = true;
            entryBurstEmitted = true;
            entryCuePlayed = true;
            entryPosition = world(origin, pose);
            // Resumes the ring and ribbon sweep partway through. With entry at 30 and source at
            // 34, they start 4 ticks in.
            entryAge = (float) (sourceTime - entrySourceTime);
        }
        if (clock.cancelled()) {
            beginCleanup(4.0F);
        }
        updateFocus(sim, origin, length);
    }

    /**
     * With a clock, everything advances by the clock's source delta. Without one, it advances by a
     * fixed 1 per call and starts cleanup: 20 ticks after an entry, 4 before. The countdown drops
     * by 1 per call in both branches.
     */
    public void tick(FishSchoolSim sim, BlockPos origin, FishSchoolSim.SurfaceJumpClock clock, boolean reduced, boolean minimalParticles, float length) {
        this.reduced = reduced;
        this.minimalParticles = minimalParticles;
        trimParticleCap();
        if (clock != null) {
            double oldSourceTime = sourceTime;
            double newSourceTime = clock.sourceTime();
            // Clamped at zero, so a clock that moves backwards never rewinds ages.
            double sourceDelta = Math.max(0.0, newSourceTime - oldSourceTime);
            syncClock(clock);
            updateFocus(sim, origin, length);
            // Cancellation forces a cleanup only before entry; after entry the ring and ribbon
            // fade are left to run.
            if (clock.cancelled() && !hasEntry) {
                beginCleanup(4.0F);
            }
            // Queue the apex cue once, when the clock crosses the apex.
            if (!clock.cancelled() && cleanupTicks < 0.0F && !apexCuePlayed && crossedSourceThreshold(oldSourceTime, newSourceTime, apexSourceTime)) {
                apexCuePlayed = true;
                apexCuePending = true;
            }
            // A fading presentation steps particles by 1. A live one follows the clock, capped at
            // 160; burst lifetimes are at most 30, so a 500-tick jump simply expires every burst
            // particle.
            tickParticles(cleanupTicks >= 0.0F ? 1.0 : Math.min(160.0, sourceDelta));
            lastEntryDelta = hasEntry ? (float) Math.max(0.0, sourceDelta) : 0.0F;
            entryAge += lastEntryDelta;
            // Marks the exit from the clock alone, so the ribbon and HUD can run even if no exit
            // crossing burst arrived.
            if (clock.sourceTime() >= exitSourceTime) {
                hasExit = true;
            }
            if (cleanupTicks > 0.0F) {
                cleanupTicks = Math.max(0.0F, cleanupTicks - 1.0F);
            }
        } else {
            if (cleanupTicks < 0.0F) {
                beginCleanup(hasEntry ? 20.0F : 4.0F);
            }
            tickParticles(1.0);
            lastEntryDelta = hasEntry ? 1.0F : 0.0F;
            entryAge += lastEntryDelta;
            if (cleanupTicks > 0.0F) {
                cleanupTicks = Math.max(0.0F, cleanupTicks - 1.0F);
            }
        }
    }

    /**
     * Half-open test: previous < threshold <= current. With threshold 20, a step from 19.5 to 20.0
     * counts but a later step from 20.0 to 21 does not, so each threshold is crossed once per
     * forward pass.
     */
    static boolean crossedSourceThreshold(double previous, double current, double threshold) {
        return previous < threshold && current >= threshold;
    }

    /**
     * Copies all five times on every call, because exit, apex and entry may shift while the jump
     * runs.
     */
    private void syncClock(FishSchoolSim.SurfaceJumpClock clock) {
        previousSourceTime = clock.previousSourceTime();
        sourceTime = clock.sourceTime();
        exitSourceTime = clock.exitSourceTime();
        apexSourceTime = clock.apexSourceTime();
        entrySourceTime = clock.entrySourceTime();
    }

    /**
     * Lifts the arc sample by 8% of length, with a floor of 0.03; a length of 2 gives a lift of
     * 0.16. If the sample fails, the previous focus is kept.
     */
    private void updateFocus(FishSchoolSim sim, BlockPos origin, float length) {
        // Seven slots are passed to the sim; world() reads only the first three, as offsets from
        // origin.
        double[] pose = new double[7];
        if (sim.surfaceJumpArcSample(member, sourceTime, pose)) {
            focusPosition = world(origin, pose).add(0.0, Math.max(0.03, length * 0.08), 0.0);
        }
    }

    /**
     * Only LEGENDARY_CINEMATIC crossings whose time the arc can sample are handled. An entry
     * crossing emits a ripple burst once. Any other crossing is treated as the exit and emits a
     * sparkle burst once. Each queues its cue unless reconstruct already marked it played.
     */
    public void onCrossing(FishSchoolSim sim, BlockPos origin, FishSchoolSim.SurfaceJumpCrossing crossing, float length) {
        if (crossing.profile() != SurfaceJumpPlaybackProfile.LEGENDARY_CINEMATIC) {
            return;
        }
        double[] pose = new double[7];
        if (!sim.surfaceJumpArcSample(member, crossing.sourceTime(), pose)) {
            return;
        }
        Vec3 at = world(origin, pose);
        if (crossing.entry()) {
            if (entryBurstEmitted) {
                return;
            }
            entryBurstEmitted = true;
            if (!entryCuePlayed) {
                entryCuePlayed = true;
                entryCuePending = true;
            }
            hasEntry = true;
            entryPosition = at;
            // Restarts the entry clock for rings and the ribbon sweep at the moment of crossing.
            entryAge = 0.0F;
            // 48 particles, 12 when reduced, with further caps under minimalParticles (see
            // particleCount).
            int count = particleCount(48, 12);
            for (int i = 0; i < count; i++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                double out = 0.018 + random.nextDouble() * 0.045;
                // Spawns within 0.25 of the entry point and moves outward along the same angle,
                // rising 0.05 to 0.16 per tick.
                double startRadius = random.nextDouble() * 0.25;
                addParticle(
                        at.x + Math.cos(angle) * startRadius,
                        at.y + 0.04,
                        at.z + Math.sin(angle) * startRadius,
                        Math.cos(angle) * out,
                        0.05 + random.nextDouble() * 0.11,
                        Math.sin(angle) * out,
                        0.045F + random.nextFloat() * 0.075F,
                        18.0F + random.nextFloat() * 12.0F,
                        RAINBOW[random.nextInt(RAINBOW.length)],
                        FishSchoolClientRuntime.RIPPLE_SPRITE
                );
            }
        } else if (!exitBurstEmitted) {
            exitBurstEmitted = true;
            if (!takeoffCuePlayed) {
                takeoffCuePlayed = true;
                takeoffCuePending = true;
            }
            hasExit = true;
            // 40 particles, 12 when reduced.
            int count = particleCount(40, 12);
            for (int i = 0; i < count; i++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                // Radial spread plus a quarter of the fish's forward speed, with headingL on x and
                // headingD on z, so the burst trails along the fish's heading.
                double out = 0.008 + random.nextDouble() * 0.032;
                addParticle(
                        at.x + (random.nextDouble() - 0.5) * 0.18,
                        at.y + 0.025 + random.nextDouble() * 0.08,
                        at.z + (random.nextDouble() - 0.5) * 0.18,
                        Math.cos(angle) * out + crossing.headingL() * crossing.forwardSpeed() * 0.25,
                        0.06 + random.nextDouble() * 0.18,
                        Math.sin(angle) * out + crossing.headingD() * crossing.forwardSpeed() * 0.25,
                        0.04F + random.nextFloat() * 0.07F,
                        15.0F + random.nextFloat() * 14.0F,
                        RAINBOW[random.nextInt(RAINBOW.length)],
                        SPARKLE
                );
            }
        }
        // Refreshes the focus so a cue queued above plays at the fish's current arc position.
        updateFocus(sim, origin, length);
    }

    /**
     * A fast stop always uses 4 ticks. Otherwise a jump that has entered gets 20 ticks, so the
     * rings and ribbon sweep can finish.
     */
    public void stop(boolean fast) {
        beginCleanup(fast ? 4.0F : (hasEntry ? 20.0F : 4.0F));
    }

    /**
     * Marks the jump cancelled if no entry happened; the flag is sticky through the OR. An
     * existing countdown is only ever shortened: 20 then 4 gives 4, while 4 then 20 stays 4. Any
     * queued cues are dropped.
     */
    private void beginCleanup(float ticks) {
        cancelled |= !hasEntry;
        cleanupTicks = cleanupTicks < 0.0F ? ticks : Math.min(cleanupTicks, ticks);
        discardPendingAudio();
    }

    /**
     * Plays every queued cue at the focus position, scaled to 55% volume when reduced; the apex
     * cue is two layered sounds. The queue is cleared afterwards, so each cue plays at most once.
     */
    public void playPendingAudio(ClientLevel level) {
        float volume = reduced ? 0.55F : 1.0F;
        if (takeoffCuePending) {
            level.playLocalSound(focusPosition.x, focusPosition.y, focusPosition.z, SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.AMBIENT, 0.32F * volume, 1.52F, false);
        }
        if (apexCuePending) {
            level.playLocalSound(focusPosition.x, focusPosition.y, focusPosition.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 0.38F * volume, 0.86F, false);
            level.playLocalSound(focusPosition.x, focusPosition.y, focusPosition.z, SoundEvents.BELL_BLOCK, SoundSource.AMBIENT, 0.23F * volume, 1.18F, false);
        }
        if (entryCuePending) {
            level.playLocalSound(focusPosition.x, focusPosition.y, focusPosition.z, SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.AMBIENT, 0.28F * volume, 1.18F, false);
        }
        discardPendingAudio();
    }

    public void discardPendingAudio() {
        takeoffCuePending = false;
        apexCuePending = false;
        entryCuePending = false;
    }

    /**
     * With full 40 and reduced 12, the result is 4 when minimal and reduced, 12 when minimal only,
     * 12 when reduced only, and 40 otherwise.
     */
    private int particleCount(int full, int reducedCount) {
        if (minimalParticles) {
            return Math.min(reduced ? 4 : 12, reduced ? reducedCount : full);
        }
        return reduced ? reducedCount : full;
    }

    /**
     * Trims first in case reduced was just switched on, then evicts the oldest until there is
     * room. Spin is up to ±0.06 rad per tick, and the starting phase is a random angle.
     */
    private void addParticle(double x, double y, double z, double vx, double vy, double vz, float size, float lifetime, int color, int sprite) {
        trimParticleCap();
        int cap = reduced ? REDUCED_PARTICLE_CAP : FULL_PARTICLE_CAP;
        while (particles.size() >= cap) {
            particles.remove(0);
        }
        particles.add(new Particle(x, y, z, vx, vy, vz, size, lifetime, color, sprite,
                (random.nextFloat() - 0.5F) * 0.12F, random.nextFloat() * (float) Math.PI * 2.0F));
    }

    /**
     * Keeps exactly cap particles; anything beyond it is removed from the oldest end.
     */
    private void trimParticleCap() {
        int cap = reduced ? REDUCED_PARTICLE_CAP : FULL_PARTICLE_CAP;
        while (particles.size() > cap) {
            particles.remove(0);
        }
    }

    /**
     * Iterates backwards so removing index i never skips the next particle. The delta is recorded
     * for renderAge.
     */
    private void tickParticles(double delta) {
        lastParticleDelta = (float) delta;
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle particle = particles.get(i);
            particle.tick(delta);
            if (particle.expired()) {
                particles.remove(i);
            }
        }
    }

    /**
     * Interpolates the source time with partialTick and refreshes the ribbon. While airborne and
     * not reduced, it draws the apex glow, heart star and world star field. It then draws
     * particles and, after entry, the expanding rings.
     */
    public void submitWorld(
            PoseStack poses,
            SubmitNodeCollector nodes,
            Camera camera,
            Vec3 cameraPosition,
            FishSchoolSim sim,
            BlockPos origin,
            float partialTick
    ) {
        double renderSource = previousSourceTime + (sourceTime - previousSourceTime) * partialTick;
        // Airborne means the exit was seen, no entry yet, the render time is past the exit, and no
        // cleanup is running.
        boolean airborne = hasExit && !hasEntry && renderSource > exitSourceTime && cleanupTicks < 0.0F;
        if (sim != null && airborne) {
            // The sample end is clamped to the entry time so the ribbon never runs past the entry
            // point. After entry, it resamples to entry until one pass fully succeeds.
            sampleRibbon(sim, origin, Math.min(renderSource, entrySourceTime));
        } else if (sim != null && hasEntry && !ribbonComplete) {
            ribbonComplete = sampleRibbon(sim, origin, entrySourceTime);
        }
        submitRibbon(poses, nodes, camera, cameraPosition, partialTick);

        if (sim != null && airborne) {
            // 1 at the apex, falling linearly to 0 at 32% of the jump duration away, with a window
            // of at least 1 tick. With exit 10, entry 60 and apex 20, the window is 16, so a
            // render time of 28 gives 1 - 8/16 = 0.5.
            double apexWeight = 1.0 - Math.min(1.0, Math.abs(renderSource - apexSourceTime) / Math.max(1.0, (entrySourceTime - exitSourceTime) * 0.32));
            if (!reduced && apexWeight > 0.0) {
                double[] pose = new double[7];
                if (sim.surfaceJumpArcSample(member, renderSource, pose)) {
                    Vec3 center = world(origin, pose);
                    // The glow backdrop sits slightly behind the fish, away from the camera.
                    Vector3fc forward = camera.forwardVector();
                    Vec3 backdrop = center.add(forward.x() * 0.18, forward.y() * 0.18, forward.z() * 0.18);
                    submitGlow(poses, nodes, camera, cameraPosition, backdrop,
                            (float) (0.78 + apexWeight * 0.48), (float) (apexWeight * 0.62), 0x00F58BDE);
                    submitGlow(poses, nodes, camera, cameraPosition, backdrop,
                            (float) (0.52 + apexWeight * 0.38), (float) (apexWeight * 0.48), 0x00FFD982);
                    // Heart star: pulsing, rotating eight-point star.
                    float pulse = 1.0F + 0.08F * (float) Math.sin(renderSource * 0.9);
                    submitSparkle(poses, nodes, camera, cameraPosition, center,
                            (float) (0.46 + apexWeight * 0.34) * pulse,
                            (float) (apexWeight * 0.95), 0x00FFE7A8, true,
                            (float) (renderSource * 0.018));
                    // World star field around the fish.
                    float fieldAlpha = (float) Math.min(1.0, apexWeight * 1.6);
                    // Stars whose envelope is zero are between lives and are skipped.
                    for (int i = 0; i < WORLD_STARS; i++) {
                        Star star = star(i, renderSource, 0.30, 1.15);
                        if (star.envelope <= 0.0F) {
                            continue;
                        }
                        boolean hero = i < HERO_STARS;
                        // The first three stars are larger and use the eight-point sprite. All
                        // sizes scale with the star's twinkle envelope.
                        float size = (hero ? 0.20F + 0.10F * star.pick : 0.05F + 0.08F * star.pick) * star.envelope;
                        // The vertical offset is squashed to 80%, making the star cloud wider than
                        // it is tall.
                        Vec3 at = center.add(star.dx * star.radius, star.dy * star.radius * 0.8, star.dz * star.radius);
                        submitSparkle(poses, nodes, camera, cameraPosition, at, size,
                                fieldAlpha * Math.min(1.0F, star.envelope * 1.2F), star.color, hero, star.rotation);
                    }
                }
            }
        }

        for (Particle particle : particles) {
            float age = renderAge(particle.age, lastParticleDelta, partialTick);
            float progress = Math.min(1.0F, age / particle.lifetime);
            // Fades in over the first half tick of age and out linearly over the lifetime. Once
            // cleanup starts, alpha is scaled by cleanupTicks / 4, which leaves it untouched until
            // the last 4 ticks.
            float alpha = (1.0F - progress) * Math.min(1.0F, age * 2.0F);
            if (cleanupTicks >= 0.0F) {
                alpha *= Math.min(1.0F, cleanupTicks / 4.0F);
            }
            if (alpha <= 0.015F) {
                continue;
            }
            // Interpolates between the previous and current tick positions.
            double x = particle.px + (particle.x - particle.px) * partialTick;
            double y = particle.py + (particle.y - particle.py) * partialTick;
            double z = particle.pz + (particle.z - particle.pz) * partialTick;
            if (particle.sprite < 0) {
                // Sparkles follow the twinkle envelope instead of plain fading.
                float envelope = twinkle(progress);
                if (cleanupTicks >= 0.0F) {
                    envelope *= Math.min(1.0F, cleanupTicks / 4.0F);
                }
                if (envelope <= 0.015F) {
                    continue;
                }
                submitSparkle(poses, nodes, camera, cameraPosition, new Vec3(x, y, z),
                        particle.size * SPARKLE_SCALE * envelope, Math.min(1.0F, envelope * 1.2F),
                        particle.color, particle.sprite == SPARKLE8,
                        particle.phase + particle.spin * age);
            } else {
                // Ripple billboards turn slowly as they age, up to 0.30 rad at the end of life.
                submitBillboard(poses, nodes, camera, cameraPosition, new Vec3(x, y, z), particle.size,
                        alpha, particle.color, particle.sprite, progress * 0.30F);
            }
        }

        // Three rings live for 20 entry ticks and fade over the last 4. They start at radius 0.32,
        // 0.56 and 0.80 and grow faster the further out they are. At age 10 the inner ring's
        // radius is 0.32 + 10 * 0.045 = 0.77. Nothing is drawn once cleanup reaches 0.
        float ringAge = renderAge(entryAge, lastEntryDelta, partialTick);
        if (hasEntry && ringAge < 20.0F && cleanupTicks != 0.0F) {
            float fade = Math.min(1.0F, (20.0F - ringAge) / 4.0F);
            for (int ring = 0; ring < 3; ring++) {
                float radius = 0.32F + ring * 0.24F + ringAge * (0.045F + ring * 0.009F);
                submitFlatRing(poses, nodes, cameraPosition,
                        entryPosition.add(0.0, 0.025 + ring * 0.002, 0.0), radius, fade * (0.62F - ring * 0.11F),
                        RAINBOW[(ring * 2 + 4) % RAINBOW.length]);
            }
        }
    }

    /**
     * Moves to the point relative to the camera, turns to face the camera, and then spins in the
     * view plane. sprite indexes MOTE_RENDER_TYPES, so it must be non-negative.
     */
    private static void submitBillboard(
            PoseStack poses,
            SubmitNodeCollector nodes,
            Camera camera,
            Vec3 cameraPosition,
            Vec3 point,
            float size,
            float alpha,
            int color,
            int sprite,
            float rotation
    ) {
        poses.pushPose();
        poses.translate(point.x - cameraPosition.x, point.y - cameraPosition.y, point.z - cameraPosition.z);
        poses.mulPose(camera.rotation());
        poses.mulPose(Axis.ZP.rotation(rotation));
        nodes.submitCustomGeometry(poses, FishSchoolClientRuntime.MOTE_RENDER_TYPES[sprite], (pose, buffer) ->
                FishSchoolClientRuntime.sparkleQuad(buffer, pose, size, alpha, (color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, 4)
        );
        poses.popPose();
    }

    /**
     * Resamples the whole arc from the exit to end on every call, into evenly spaced beads: 48, or
     * 24 when reduced. The arrays are reallocated, resetting the count, when that number changes.
     * Returns false at the first failed sample without updating ribbonCount.
     */
    private boolean sampleRibbon(FishSchoolSim sim, BlockPos origin, double end) {
        int samples = reduced ? 24 : 48;
        if (ribbonPoints.length != samples) {
            ribbonPoints = new Vec3[samples];
            ribbonSizes = new float[samples];
            ribbonSpins = new float[samples];
            ribbonColors = new int[samples];
            ribbonCount = 0;
        }
        double[] pose = new double[7];
        for (int i = 0; i < samples; i++) {
            double u = (double) i / Math.max(1, samples - 1);
            double source = exitSourceTime + (end - exitSourceTime) * u;
            if (!sim.surfaceJumpArcSample(member, source, pose)) {
                return false;
            }
            // A sine bump lifts the middle beads, so the midpoint sits 0.095 above the arc and the
            // ends 0.025 above.
            ribbonPoints[i] = world(origin, pose).add(0.0, 0.025 + Math.sin(u * Math.PI) * 0.07, 0.0);
            ribbonSizes[i] = (reduced ? 0.060F : 0.085F) + (float) Math.sin(u * Math.PI) * 0.035F;
            ribbonSpins[i] = (float) (source * 0.045);
            // u * 7 is truncated and then clamped, so the bead at u = 1 takes index 6 rather than
            // running past the array.
            ribbonColors[i] = RAINBOW[Math.min(RAINBOW.length - 1, (int) (u * RAINBOW.length))];
        }
        ribbonCount = samples;
        return true;
    }

    private void submitRibbon(
            PoseStack poses,
            SubmitNodeCollector nodes,
            Camera camera,
            Vec3 cameraPosition,
            float partialTick
    ) {
        if (ribbonCount == 0) {
            return;
        }
        float baseAlpha = reduced ? 0.42F : 0.78F;
        // Runs from 0 to 1 over the first 24 ticks after entry.
        float sweep = hasEntry ? Math.min(1.0F, renderAge(entryAge, lastEntryDelta, partialTick) / RIBBON_FADE_TICKS) : 0.0F;
        // Subtracting partialTick lets the cleanup fade move smoothly within a tick instead of
        // stepping once per tick.
        float cleanup = cleanupTicks < 0.0F ? 1.0F : Math.max(0.0F, Math.min(1.0F, (cleanupTicks - partialTick) / 4.0F));
        for (int i = 0; i < ribbonCount; i++) {
            float u = (float) i / Math.max(1, ribbonCount - 1);
            // After entry, a front sweeps along the ribbon and fades the beads out.
            float gone = hasEntry ? smoothstep((sweep - u * (1.0F - RIBBON_BEAD_FADE)) / RIBBON_BEAD_FADE) : 0.0F;
            float live = 1.0F - gone;
            float alpha = baseAlpha * live * cleanup;
            if (alpha <= 0.01F) {
                continue;
            }
            // Fading beads rise, shrink and spin as they go.
            Vec3 point = gone > 0.0F ? ribbonPoints[i].add(0.0, gone * 0.18, 0.0) : ribbonPoints[i];
            submitBillboard(poses, nodes, camera, cameraPosition, point,
                    ribbonSizes[i] * (1.0F - 0.6F * gone), alpha,
                    ribbonColors[i], FishSchoolClientRuntime.GLINT_SPRITE, ribbonSpins[i] + gone * 1.2F);
        }
    }

    /**
     * Rewinds an age that advanced by {@code delta} this tick to the frame's partial tick.
     */
    static float renderAge(float age, float delta, float partialTick) {
        return Math.max(0.0F, age - delta * (1.0F - partialTick));
    }

    /**
     * Clamps to [0,1], then applies the cubic ease 3t² - 2t³.
     */
    private static float smoothstep(float value) {
        float t = Math.max(0.0F, Math.min(1.0F, value));
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Camera-facing quad with no in-plane rotation; calls with near-zero size or alpha are
     * skipped.
     */
    private static void submitGlow(PoseStack poses, SubmitNodeCollector nodes, Camera camera, Vec3 cameraPosition, Vec3 point, float size, float alpha, int color) {
        if (size <= 0.001F || alpha <= 0.01F) {
            return;
        }
        poses.pushPose();
        poses.translate(point.x - cameraPosition.x, point.y - cameraPosition.y, point.z - cameraPosition.z);
        poses.mulPose(camera.rotation());
        nodes.submitCustomGeometry(poses, GLOW_TYPE, (pose, buffer) -> fullQuad(buffer, pose, size, alpha, color));
        poses.popPose();
    }

    /** Rotated camera-facing star: a tinted glow with a whitened core. */
    private static void submitSparkle(
            PoseStack poses,
            SubmitNodeCollector nodes,
            Camera camera,
            Vec3 cameraPosition,
            Vec3 point,
            float size,
            float alpha,
            int color,
            boolean eight,
            float rotation
    ) {
        if (size <= 0.001F || alpha <= 0.01F) {
            return;
        }
        RenderType type = eight ? SPARKLE8_TYPE : SPARKLE_TYPE;
        // The core color is 75% of the way from the tint to white, per channel.
        int core = mix(color, 0xFFFFFF, 0.75F);
        poses.pushPose();
        poses.translate(point.x - cameraPosition.x, point.y - cameraPosition.y, point.z - cameraPosition.z);
        poses.mulPose(camera.rotation());
        poses.mulPose(Axis.ZP.rotation(rotation));
        nodes.submitCustomGeometry(poses, type, (pose, buffer) -> {
            fullQuad(buffer, pose, size, alpha * 0.85F, color);    // tinted glow
            fullQuad(buffer, pose, size * 0.5F, alpha, core);      // whitened core
        });
        poses.popPose();
    }

    /** Quad in the pose's XY plane with the full texture UV range. */
    private static void fullQuad(VertexConsumer buffer, PoseStack.Pose pose, float half, float alpha, int color) {
        int a = (int) (Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        fullVertex(buffer, pose, -half, half, 0.0F, 0.0F, r, g, b, a);
        fullVertex(buffer, pose, -half, -half, 0.0F, 1.0F, r, g, b, a);
        fullVertex(buffer, pose, half, -half, 1.0F, 1.0F, r, g, b, a);
        fullVertex(buffer, pose, half, half, 1.0F, 0.0F, r, g, b, a);
    }

    private static void fullVertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float u, float v, int r, int g, int b, int a) {
        buffer.addVertex(pose, x, y, 0.0F).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT).setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Per-channel linear blend with rounding; the alpha byte is dropped. Blending 0x000000 toward
     * 0xFFFFFF at 0.75 gives 191 in each channel.
     */
    private static int mix(int from, int to, float t) {
        int r = Math.round(((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * t);
        int g = Math.round(((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * t);
        int b = Math.round((from & 0xff) + ((to & 0xff) - (from & 0xff)) * t);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Brightness envelope over a life in (0,1): a quick pop-in, a sine body and a short flare
     * around 0.4; zero outside that range.
     */
    static float twinkle(float life) {
        if (life <= 0.0F || life >= 1.0F) {
            return 0.0F;
        }
        float pop = Math.min(1.0F, life / 0.12F);
        pop = 1.0F - (1.0F - pop) * (1.0F - pop);
        float body = (float) Math.sin(Math.PI * Math.pow(life, 0.8));
        float flare = (float) Math.exp(-Math.pow((life - 0.40F) / 0.06F, 2.0)) * 0.45F;
        return pop * (body + flare);
    }

    /**
     * One sample of a deterministic star that is reborn at a new spot every 8-17 source ticks.
     *
     * @param dx,dy,dz unit direction on the sphere
     * @param radius   distance factor from the centre
     * @param envelope brightness via {@link #twinkle(float)}
     * @param pick     [0,1) secondary draw, used by the caller for size
     * @param color    rainbow color
     * @param rotation sparkle rotation
     */
    private record Star(double dx, double dy, double dz, double radius, float envelope, float pick, int color, float rotation) {
    }

    /**
     * The star's period, 8 to 17 ticks, and its phase offset come from the index alone. The cycle
     * number, floor((source + offset) / period), picks a fresh position hash, and the fractional
     * part feeds twinkle. With period 10, offset 3 and source 25, that gives cycle 2 and life 0.8.
     * A uniform z together with a uniform angle spreads directions evenly over the sphere. The
     * square root in the radius biases stars toward the outer edge.
     */
    private Star star(int index, double source, double minRadius, double maxRadius) {
        long base = mixBits(starSeed + index * 7146057691288625177L);
        double period = 8.0 + unit(base) * 9.0;
        double offset = unit(mixBits(base + 1)) * period;
        long cycle = (long) Math.floor((source + offset) / period);
        float life = (float) (((source + offset) / period) - cycle);
        long h = mixBits(base ^ (cycle * -3335678366873096957L));
        double z = unit(h) * 2.0 - 1.0;
        double angle = unit(mixBits(h + 1)) * Math.PI * 2.0;
        double flat = Math.sqrt(1.0 - z * z);
        double radius = minRadius + (maxRadius - minRadius) * Math.sqrt(unit(mixBits(h + 2)));
        float pick = (float) unit(mixBits(h + 3));
        // The modulo keeps the index in range even though unit() stays below 1.
        int color = RAINBOW[(int) (unit(mixBits(h + 4)) * RAINBOW.length) % RAINBOW.length];
        float rotation = (float) (unit(mixBits(h + 5)) * Math.PI + source * (pick - 0.5) * 0.04);
        return new Star(flat * Math.cos(angle), z, flat * Math.sin(angle), radius, twinkle(life), pick, color, rotation);
    }

    /** SplitMix64 finalizer. */
    private static long mixBits(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /**
     * Takes the top 53 bits and scales them into [0, 1).
     */
    private static double unit(long bits) {
        return (bits >>> 11) * 0x1.0p-53;
    }

    /**
     * Rotating -π/2 about X lays the quad flat on the horizontal plane, so rings lie on the water
     * surface rather than facing the camera.
     */
    private static void submitFlatRing(
            PoseStack poses,
            SubmitNodeCollector nodes,
            Vec3 cameraPosition,
            Vec3 point,
            float radius,
            float alpha,
            int color
    ) {
        poses.pushPose();
        poses.translate(point.x - cameraPosition.x, point.y - cameraPosition.y, point.z - cameraPosition.z);
        poses.mulPose(Axis.XP.rotation(-1.5707964F));
        nodes.submitCustomGeometry(poses, FishSchoolClientRuntime.MOTE_RENDER_TYPES[FishSchoolClientRuntime.RIPPLE_SPRITE], (pose, buffer) ->
                FishSchoolClientRuntime.sparkleQuad(buffer, pose, radius, alpha, (color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, 4)
        );
        poses.popPose();
    }

    private static Vec3 world(BlockPos origin, double[] pose) {
        return new Vec3(origin.getX() + pose[0], origin.getY() + pose[1], origin.getZ() + pose[2]);
    }

    /**
     * Skipped when reduced, cancelled, fully cleaned up, or before the exit. strength multiplies
     * an apex closeness term (0.25 floor, 45% window), a 5-tick takeoff ramp and a 20-tick entry
     * fade. For example, 2.5 ticks after exit and far from the apex, strength is 0.25 * 0.5 =
     * 0.125, giving overlay alphas round(2.125) = 2 and round(1.375) = 1.
     */
    public void renderHud(GuiGraphicsExtractor graphics, Minecraft mc, float partialTick, float screenX, float screenY) {
        if (reduced || cancelled || cleanupTicks == 0.0F || sourceTime < exitSourceTime) {
            return;
        }
        float source = (float) (previousSourceTime + (sourceTime - previousSourceTime) * partialTick);
        float apexWidth = (float) Math.max(1.0, (entrySourceTime - exitSourceTime) * 0.45);
        float apex = 1.0F - Math.min(1.0F, (float) (Math.abs(source - apexSourceTime) / apexWidth));
        float takeoff = (float) Math.min(1.0, (source - exitSourceTime) / 5.0);
        float fade = hasEntry ? Math.max(0.0F, 1.0F - entryAge / 20.0F) : 1.0F;
        float strength = Math.max(0.0F, Math.min(1.0F, (0.25F + apex * 0.75F) * takeoff * fade));
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int cyanAlpha = Math.round(17.0F * strength);
        int pinkAlpha = Math.round(11.0F * strength);
        if (cyanAlpha > 0) {
            graphics.fill(0, 0, screenWidth, screenHeight, (cyanAlpha << 24) | 0x42DDEA);
        }
        if (pinkAlpha > 0) {
            graphics.fill(0, 0, screenWidth, screenHeight, (pinkAlpha << 24) | 0xED6DCA);
        }
        // Everything after this point is drawn around screenX and screenY.
        graphics.pose().pushMatrix();
        graphics.pose().translate(screenX, screenY);
        int span = Math.max(screenWidth, screenHeight);
        float rays = (0.16F + apex * 0.42F) * strength;
        // Two sunbursts, sized from the larger screen dimension, turn in opposite directions at
        // different speeds.
        drawGlow(graphics, SUNBURST_TEXTURE, SUNBURST_SIZE, span * 1.2F, source * 0.011F, 0xB9F6F2, rays);
        drawGlow(graphics, SUNBURST_TEXTURE, SUNBURST_SIZE, span * 0.9F, 0.45F - source * 0.016F, 0xF2B2E2, rays * 0.8F);

        // Screen-space star field around the focus point.
        if (apex > 0.03F) {
            // HUD stars spread out to 14% of the larger screen dimension, squashed vertically to
            // 70%. The first two are heroes, drawn larger with the eight-point sprite, and each
            // star is drawn as a tinted glow under a white core.
            float reach = span * 0.14F;
            for (int i = 0; i < SCREEN_STARS; i++) {
                Star star = star(WORLD_STARS + i, source, 0.18, 1.0);
                if (star.envelope <= 0.0F) {
                    continue;
                }
                boolean hero = i < 2;
                float size = (hero ? 22.0F + 10.0F * star.pick : 7.0F + 6.0F * star.pick) * star.envelope;
                float alpha = Math.min(1.0F, star.envelope * 1.2F) * apex * strength;
                graphics.pose().pushMatrix();
                graphics.pose().translate((float) (star.dx * star.radius * reach), (float) (star.dy * star.radius * reach * 0.7));
                drawGlow(graphics, hero ? SPARKLE8_TEXTURE : SPARKLE_TEXTURE, SPARKLE_SIZE, size, star.rotation, star.color, alpha * 0.8F);
                drawGlow(graphics, hero ? SPARKLE8_TEXTURE : SPARKLE_TEXTURE, SPARKLE_SIZE, size * 0.5F, star.rotation, 0xFFFFFF, alpha);
                graphics.pose().popMatrix();
            }
        }
        graphics.pose().popMatrix();
    }

    /** Draws a texture centered on the current pose, rotated and scaled to the given size. */
    private static void drawGlow(GuiGraphicsExtractor graphics, Identifier texture, int textureSize, float size, float rotation, int color, float alpha) {
        int a = Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
        if (a == 0 || size < 0.5F) {
            return;
        }
        int half = textureSize / 2;
        graphics.pose().pushMatrix();
        graphics.pose().rotate(rotation);
        graphics.pose().scale(size / textureSize, size / textureSize);
        graphics.blit(
                FishtasticRenderPipelines.GUI_TEXTURED_GLOW,
                texture,
                -half, -half, 0.0F, 0.0F,
                textureSize, textureSize,
                textureSize, textureSize,
                (a << 24) | (color & 0xffffff)
        );
        graphics.pose().popMatrix();
    }

    /**
     * Lower values mean a higher claim on the HUD, and infinity opts out. Only a live or fading
     * presentation, past the exit, with a sampled focus within 32 blocks of the camera takes part,
     * ranked by distance.
     */
    public float hudPriority(Vec3 cameraPosition) {
        if (cancelled || cleanupTicks == 0.0F || sourceTime < exitSourceTime || focusPosition == Vec3.ZERO) {
            return Float.POSITIVE_INFINITY;
        }
        double distance = focusPosition.distanceTo(cameraPosition);
        return distance <= 32.0 ? (float) distance : Float.POSITIVE_INFINITY;
    }

    /**
     * Projects the focus with a pinhole model that uses the vertical field of view option. Returns
     * null when the point is behind the camera or within 0.05 of it. With height 240 and FOV 70,
     * focal is about 171, so a point 1 to the right and 10 deep lands 17 scaled pixels right of
     * center.
     */
    public float[] screenPosition(Minecraft mc, Camera camera) {
        Vec3 relative = focusPosition.subtract(camera.position());
        Vector3fc left = camera.leftVector();
        Vector3fc up = camera.upVector();
        Vector3fc forward = camera.forwardVector();
        double depth = relative.x * forward.x() + relative.y * forward.y() + relative.z * forward.z();
        if (depth <= 0.05) {
            return null;
        }
        // The camera's left vector is negated, so positive values mean screen-right.
        double right = relative.dot(new Vec3(-left.x(), -left.y(), -left.z()));
        double vertical = relative.dot(new Vec3(up.x(), up.y(), up.z()));
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        double fov = Math.toRadians(mc.options.fov().get());
        double focal = (height * 0.5) / Math.tan(fov * 0.5);
        float x = (float) (width * 0.5 + right * focal / depth);
        float y = (float) (height * 0.5 - vertical * focal / depth);
        return new float[] {x, y};
    }
}
