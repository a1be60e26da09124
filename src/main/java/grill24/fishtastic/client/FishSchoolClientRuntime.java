/*
 * Keeps client-side replicas of server fish schools and turns them into drawn fish, sparkle
 * trails, splash effects and legendary breach presentations. Setup, input and state packets arrive
 * through onSetup, onInputs and onState, which build, feed or drop a Copy per school in a static
 * map keyed by school UUID; inputs and state only reach a copy whose replica epoch matches. Each
 * client tick, tick advances every replica against one shared replay deadline, then tickTrail ages
 * the motes and spawns new ones from member positions sampled at the end of the step. submitWorld
 * and renderHud later read the same copies with a partial tick to draw fish, motes and breaches
 * and to pick a single breach HUD. All of this state is static and tied to one dimension: a
 * dimension change clears every copy.
 */
package grill24.fishtastic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import grill24.FishtasticRegistries;
import grill24.fishsim.core.FlockEngine;
import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.client.renderer.FishVisuals;
import grill24.fishtastic.client.renderer.FishtasticRenderPipelines;
import grill24.fishtastic.client.renderer.GroupFishDraw;
import grill24.fishtastic.client.renderer.GroupFishPose;
import grill24.fishtastic.client.renderer.TankBubbleEmitter;
import grill24.fishtastic.component.FishQuality;
import grill24.fishtastic.data.FishAnimationConfig;
import grill24.fishtastic.network.FishSchoolInputPacket;
import grill24.fishtastic.network.FishSchoolSetupPacket;
import grill24.fishtastic.network.FishSchoolStatePacket;
import grill24.fishtastic.school.FishSchoolReplica;
import grill24.fishtastic.school.FishSchoolSim;
import grill24.fishtastic.school.SurfaceJumpPlaybackProfile;
import grill24.fishtastic.util.ItemSizeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Client-side fish-school copies and their sparkle trails. Motes are spawned at a position and
 * from then on move only by their own drift; they never ride the school.
 */
public final class FishSchoolClientRuntime {
    /**
     * Copies by school UUID. onSetup overwrites any entry with the same UUID, onState removes
     * every entry the server stopped listing, and a dimension change or a missing level empties
     * the map.
     */
    private static final Map<UUID, Copy> COPIES = new HashMap<>();
    /**
     * The index of each name is the mote's sprite id, which picks both its texture and its render
     * type, so reordering this array changes what the *_SPRITE constants below point at.
     */
    private static final String[] MOTE_SPRITES = {
            "school_glint", "school_pearl_bubble", "school_sea_glass",
            "school_star_twinkle", "school_plankton_orb", "school_ripple_ring"
    };
    /**
     * One render type per sprite, filled in the same order as MOTE_SPRITES; submitTrail looks one
     * up by mote.sprite.
     */
    static final RenderType[] MOTE_RENDER_TYPES = new RenderType[MOTE_SPRITES.length];

    static {
        // Each sprite gets its own render type on the shared world sparkle pipeline, differing
        // only in the texture bound to Sampler0 and in the name, which is built from the sprite
        // name so no two collide.
        for (int i = 0; i < MOTE_SPRITES.length; i++) {
            MOTE_RENDER_TYPES[i] = RenderType.create("fishtastic_mote_" + MOTE_SPRITES[i],
                    RenderSetup.builder(FishtasticRenderPipelines.WORLD_SPARKLE_GLOW)
                            .withTexture("Sampler0", Fishtastic.id("textures/particle/" + MOTE_SPRITES[i] + ".png"))
                            .useOverlay()
                            .createRenderSetup());
        }
    }

    /**
     * Indices into MOTE_SPRITES: 0 is school_glint, 3 school_star_twinkle, 4 school_plankton_orb
     * and 5 school_ripple_ring.
     */
    static final int GLINT_SPRITE = 0;
    static final int STAR_TWINKLE_SPRITE = 3;
    static final int PLANKTON_ORB_SPRITE = 4;
    static final int RIPPLE_SPRITE = 5;

    // Default aqua tints. Quality shifts the hue family rather than the brightness.
    private static final int[] DEFAULT_MOTE_TINTS = {0x66FFEE, 0x1FFFF0, 0x00F5E0, 0x8CFFF2};
    /**
     * tints() indexes this table by FishQuality.Quality ordinal, so row order must follow the
     * enum's declaration order; row 0 reuses the default palette, and an ordinal of 5 or more
     * would fall outside the table.
     */
    private static final int[][] QUALITY_MOTE_TINTS = {
            DEFAULT_MOTE_TINTS,
            {0x6BFF6B, 0x2BFF2B, 0x00F000, 0x9CFF9C},   // good: fresh green
            {0x7FA0FF, 0x4D7DFF, 0x3366FF, 0x99B8FF},   // excellent: clean blues
            {0xFF6BFF, 0xF030F0, 0xE020FF, 0xFF9CFF},   // perfect: pinks and magentas
            {0xFFD233, 0xFFBB00, 0xFFA000, 0xFFE070}    // legendary: warm gold
    };
    // When set, used for every mote instead of the quality palette.
    private static int @Nullable[] moteTintOverride;
    /**
     * Packed full block and sky light given to every sparkle vertex, so motes glow the same in
     * dark water as in daylight.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    // Lowest lifetime alpha before the final fade-out.
    private static final float ALPHA_FLOOR = 0.5F;
    /**
     * The sheet holds eight 16-pixel rows; a non-held mote steps through them by life progress, so
     * at progress 0.5 it shows frame 4 and at 0.95 frame 7.
     */
    private static final int GLINT_FRAME_COUNT = 8;
    // Sprite frame shown by held motes for their whole life.
    private static final int HELD_FRAME = 4;
    /**
     * Per-copy cap. Spawners that add many motes at once, and the end of a caught-up tickTrail,
     * trim from the front of the list, so the oldest motes go first.
     */
    private static final int MAX_TRAIL_MOTES = 256;
    /**
     * Distance in blocks a member travels between two trail motes; spawnMotes carries any
     * remainder over to the next tick so spacing stays even across ticks.
     */
    private static final double MOTE_SPACING = 0.12;
    /**
     * Trail and glint motes live MOTE_LIFETIME plus nextInt(MOTE_LIFETIME_SPREAD) ticks, that is
     * 70 to 100.
     */
    private static final int MOTE_LIFETIME = 70;
    private static final int MOTE_LIFETIME_SPREAD = 31;
    // Ticks over which a departing school fades out.
    private static final float DEPARTURE_FADE_TICKS = 20 * 3.0F;
    /**
     * Dimension the current copies belong to; levelFor and tick both clear the copies when it
     * changes, and clear() resets it to null.
     */
    private static @Nullable Identifier currentDimension;
    // Debug: marks each fish's body centre and drawn point every tick, and tints all motes red.
    public static boolean debugTrailMarkers;

    private FishSchoolClientRuntime() {
    }

    // Fixed-seed random shared by pose reconstruction and drawing.
    private static final Random POSE_RANDOM = new Random(7);
    /**
     * Two milliseconds of wall time per client tick for all replays together: tick computes one
     * deadline and hands the same value to every copy's replica, so copies visited later get only
     * what the earlier ones leave.
     */
    private static final long REPLAY_BUDGET_NANOS = 2_000_000L;

    // Self-test counters of shown effects, cleared by resetSelfTestCounters.
    private static int arrivalsShown;
    private static int stillGlints;
    private static int biteBursts;
    /**
     * A setup packet whose school age is at most this many ticks counts as freshly created and
     * earns arrival ripples.
     */
    private static final int ARRIVAL_WINDOW_TICKS = 100;
    /**
     * A member moving less than this many blocks in a tick counts as still; stillGlint compares
     * squared distances against the square of this.
     */
    private static final double STILL_SPEED = 0.02;
    /**
     * A member still for this many consecutive ticks sheds one pearl, after which its count
     * restarts.
     */
    private static final int STILL_GLINT_TICKS = 12;
    /**
     * Average spacing of sprint bubbles along a step: a 0.2 block step gives 0.2 / 0.09 = 2.22, so
     * 2 bubbles plus a 22% chance of a third.
     */
    private static final double SPRINT_BUBBLE_SPACING = 0.09;
    /**
     * Share of the fish's per-tick step given to each sprint bubble as its x and z velocity.
     */
    private static final double SPRINT_BUBBLE_DRIFT = 0.3;
    /**
     * Size of the buffer surfaceJumpPose fills; this code reads entries 0 to 2 as a position
     * offset added to the body and entry 4 as a yaw in degrees.
     */
    private static final int JUMP_POSE_SIZE = 7;
    /**
     * Near-white splash colours passed straight to addMote, so neither quality nor the tint
     * override changes them; only the debug red does.
     */
    private static final int[] JUMP_SPLASH_TINTS = {0xF4FBFF, 0xDDEFFF, 0xC6E3F7};
    /**
     * Bite-burst fountain: 26 drops, the first 6 being tall jets, each losing 0.03 of upward speed
     * per tick and living 45 ticks unless it sinks first.
     */
    private static final int FOUNTAIN_DROPLETS = 26;
    private static final int FOUNTAIN_JETS = 6;
    private static final float FOUNTAIN_GRAVITY = 0.03F;
    private static final int FOUNTAIN_LIFETIME = 45;

    // Optional timing counters, only gathered while enabled.
    public static final class Perf {
        /**
         * While true, tick and submitWorld add their timings to the counters below; nothing resets
         * them except reset().
         */
        public static boolean enabled;
        /**
         * Per-frame totals gathered in submitWorld and submitTrail.
         */
        static long frames, submitNanos, maxSubmitNanos, moteSubmits, maxMotes;
        /**
         * Per-tick totals gathered in tick; steps counts replica steps across all copies.
         */
        static long ticks, tickNanos, maxTickNanos, steps;

        private Perf() {}

        /**
         * Zeroes both frame and tick counters together so a report covers one measured span.
         */
        public static void reset() {
            frames = submitNanos = maxSubmitNanos = moteSubmits = maxMotes = 0;
            ticks = tickNanos = maxTickNanos = steps = 0;
        }

        /**
         * Means are in microseconds; maxima are single worst frame or tick, not means.
         */
        public static String report() {
            // Divisors are floored at 1 so a report taken before any frame or tick prints zero
            // means instead of dividing by zero.
            long frameDivisor = Math.max(1, frames);
            long tickDivisor = Math.max(1, ticks);
            return String.format(Locale.ROOT,
                    "frames=%d submit mean=%.1fus max=%.1fus moteSubmits/frame=%.1f maxMotes=%d | "
                            + "ticks=%d tick mean=%.1fus max=%.1fus steps=%d",
                    frames, submitNanos / 1000.0 / frameDivisor, maxSubmitNanos / 1000.0,
                    (double) moteSubmits / frameDivisor, maxMotes,
                    ticks, tickNanos / 1000.0 / tickDivisor, maxTickNanos / 1000.0, steps);
        }
    }

    /**
     * Builds a Copy for one school and stores it under the school UUID, replacing any copy already
     * there; nothing happens when the packet is for another dimension or names no item.
     */
    public static void onSetup(FishSchoolSetupPacket packet) {
        ClientLevel level = levelFor(packet.dimension());
        if (level == null) {
            return;
        }
        // An id with no registered item resolves to air, as does air itself, and both stop the
        // setup here.
        Item item = BuiltInRegistries.ITEM.getOptional(packet.species()).orElse(Items.AIR);
        if (item == Items.AIR) {
            // Unknown species: the school stays invisible rather than guessing at a model.
            return;
        }
        // The single stack every member of this school is drawn with.
        ItemStack stack = new ItemStack(item);
        // Draw at the species' mean size, or 30 when it has no profile.
        float size = level.registryAccess().lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY)
                .getOptional(ResourceKey.create(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY, packet.species()))
                .map(profile -> profile.size().mean())
                .orElse(30.0F);
        // The size is set before FishVisuals.resolve is called, so the animation config is
        // resolved from the sized stack.
        ItemSizeHelper.setSize(stack, size);
        FishAnimationConfig anim = FishVisuals.resolve(stack, level).animation();
        // The replica starts from the setup, the inputs sent so far and the server's current step,
        // and catches up through its own ticks.
        FishSchoolReplica replica = new FishSchoolReplica(packet.school(), packet.epoch(),
                packet.setup(), packet.inputs(), packet.serverStep());
        Copy copy = new Copy(replica, stack, anim);
        // Qualities are per member; members the packet leaves out fall back to the default aqua
        // palette in tints().
        for (FishSchoolSetupPacket.MemberQuality q : packet.qualities()) {
            copy.qualities.put(q.member(), q.quality());
        }
        COPIES.put(packet.school(), copy);
        // Only a fresh creation (signalled by a small age) gets the arrival burst. A school that
        // arrives with an old age appears quietly.
        if (packet.ageTicks() <= ARRIVAL_WINDOW_TICKS && FishtasticClientConfig.isFishSchoolArrivalsShown()
                && FishtasticClientConfig.isFishSchoolsVisible()) {
            arrivalRipples(copy, packet.setup());
        }
    }

    /**
     * Clears only the three effect counters; Perf counters are separate.
     */
    public static void resetSelfTestCounters() {
        arrivalsShown = 0;
        stillGlints = 0;
        biteBursts = 0;
    }

    public static int biteBurstsForSelfTest() {
        return biteBursts;
    }

    public static int arrivalsForSelfTest() {
        return arrivalsShown;
    }

    public static int stillGlintsForSelfTest() {
        return stillGlints;
    }

    /** Flat rings and splashes at the surface above each member of a newly arrived school. */
    private static void arrivalRipples(Copy copy, FishSchoolSim.Setup setup) {
        // Counted even when there is no level and only motes, no splash particles, are made.
        arrivalsShown++;
        ClientLevel level = Minecraft.getInstance().level;
        BlockPos origin = setup.origin();
        Random random = copy.trailRandom;
        // Placements are offsets from the setup origin, with l added to x, y to y and d to z.
        for (FishSchoolSim.Placement placement : setup.members()) {
            double x = origin.getX() + placement.l();
            double y = origin.getY() + placement.y();
            double z = origin.getZ() + placement.d();
            // When the member is not in water the ripples sit at its own height, since
            // waterSurfaceAbove returns y unchanged.
            double surface = waterSurfaceAbove(x, y, z);
            int[] tints = tints(copy, placement.member());
            // Three rings per member, growing from 0.35 to 0.6 to 0.85 in size and living 18, 28
            // and 38 ticks, so the outer ring outlasts the inner ones.
            for (int ring = 0; ring < 3; ring++) {
                TrailMote mote = addMote(copy, x + (random.nextDouble() - 0.5) * 0.4, surface + 0.015,
                        z + (random.nextDouble() - 0.5) * 0.4, 0.0, 0.0, 0.0, 0.35F + ring * 0.25F,
                        18 + ring * 10, RIPPLE_SPRITE, tints);
                // Flat rings are drawn lying on the water instead of facing the camera.
                mote.flat = true;
            }
            if (level != null) {
                for (int i = 0; i < 6; i++) {
                    level.addParticle(ParticleTypes.SPLASH,
                            x + (random.nextDouble() - 0.5) * 0.8, surface + 0.05,
                            z + (random.nextDouble() - 0.5) * 0.8, 0, 0.05, 0);
                }
            }
        }
        // Arrival of a large school can add far more than the cap, so the oldest motes are trimmed
        // here at once.
        while (copy.trail.size() > MAX_TRAIL_MOTES) {
            copy.trail.remove(0);
        }
    }

    /**
     * Inputs for an unknown school or for an older or newer epoch of it are dropped, since they
     * belong to a different replay.
     */
    public static void onInputs(FishSchoolInputPacket packet) {
        if (levelFor(packet.dimension()) == null) {
            return;
        }
        Copy copy = COPIES.get(packet.school());
        if (copy != null && copy.replica.epoch() == packet.epoch()) {
            copy.replica.addInputs(packet.inputs());
        }
    }

    /**
     * Each state packet is taken as the full list of live schools in the dimension: a copy not
     * listed with a matching epoch is removed at the end, including one whose epoch differs.
     */
    public static void onState(FishSchoolStatePacket packet) {
        if (levelFor(packet.dimension()) == null) {
            return;
        }
        Set<UUID> listed = new HashSet<>();
        for (FishSchoolStatePacket.School school : packet.schools()) {
            Copy copy = COPIES.get(school.school());
            if (copy != null && copy.replica.epoch() == school.epoch()) {
                listed.add(school.school());
                // Gives the replica the server's step and checksum; mismatches this detects show
                // up in tick's logging.
                copy.replica.observe(school.serverStep(), school.checksum());
                // Visual flags are replaced wholesale, so a member missing from this packet loses
                // any DEPARTING flag it had.
                copy.visual.clear();
                for (FishSchoolStatePacket.Member member : school.members()) {
                    copy.visual.put(member.member(), member.visual());
                }
                // A fade tick only ever shortens a running fade; a negative one cancels it.
                copy.fadeTicks = school.fadeTicks() < 0 ? -1
                        : Math.min(copy.fadeTicks < 0 ? Float.MAX_VALUE : copy.fadeTicks, school.fadeTicks());
            }
        }
        // Drop copies the server no longer lists.
        COPIES.keySet().removeIf(id -> !listed.contains(id));
    }

    /**
     * Returns the client level only when its dimension equals the packet's; a packet for the
     * current level's dimension that differs from the remembered one first clears every copy.
     */
    private static @Nullable ClientLevel levelFor(Identifier dimension) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !level.dimension().identifier().equals(dimension)) {
            return null;
        }
        if (currentDimension != null && !currentDimension.equals(dimension)) {
            // Cross-dimension teleports reuse the same block coordinates; stale copies must not.
            COPIES.clear();
        }
        currentDimension = dimension;
        return level;
    }

    /**
     * With no level loaded all copies are dropped, so nothing from a previous world is replayed
     * when one loads.
     */
    public static void tick(Minecraft mc) {
        if (mc.level == null) {
            clear();
            return;
        }
        Identifier dimension = mc.level.dimension().identifier();
        // Checked before stepping so no copy from the old dimension is advanced or drawn in the
        // new one.
        if (currentDimension != null && !currentDimension.equals(dimension)) {
            clear();
        }
        currentDimension = dimension;
        // Start time is only read when Perf is on, keeping the disabled path free of the extra
        // clock read.
        long started = Perf.enabled ? System.nanoTime() : 0;
        long replayDeadline = System.nanoTime() + REPLAY_BUDGET_NANOS;
        for (Copy copy : COPIES.values()) {
            // replica.tick steps toward its target within the deadline, calls back for each event,
            // and returns how many steps ran.
            int stepped = copy.replica.tick(event -> {
                FishSchoolSim sim = copy.replica.sim();
                // A touch makes a bite burst only when the sim is gone or the anchor's goal is no
                // longer active.
                if (event.touch() && (sim == null || !sim.goalActive(event.anchor()))) {
                    spawnBiteBurst(copy, event.anchor());
                }
            }, replayDeadline);
            // Warns once on the first disagreement per copy, then only records the running count
            // so later mismatches stay silent.
            if (copy.replica.mismatches() > copy.loggedMismatches) {
                if (copy.loggedMismatches == 0) {
                    Fishtastic.LOGGER.warn(
                            "Fish school {} copy disagreed with the server (replays so far: {})",
                            copy.replica.school(), copy.replica.replays());
                }
                copy.loggedMismatches = copy.replica.mismatches();
            }
            // Counts a running fade down to 0 and holds there; -1, meaning no fade, is left alone.
            if (copy.fadeTicks > 0) {
                copy.fadeTicks = Math.max(0, copy.fadeTicks - 1);
            }
            // Local presentation policy can close without removing the server-owned school. Ending
            // immediately also prevents a stale world/HUD reference from outliving the option.
            if (!FishtasticClientConfig.isFishSchoolsVisible()) {
                copy.breaches.clear();
            }
            // moved is true only when at least one step ran this tick, so a stalled replica spawns
            // no trail motes.
            tickTrail(copy, stepped > 0);
            if (Perf.enabled) {
                Perf.steps += stepped;
                Perf.maxMotes = Math.max(Perf.maxMotes, copy.trail.size());
            }
        }
        // Ticks with no copies are not counted, so the tick mean reflects only ticks with work.
        if (Perf.enabled && !COPIES.isEmpty()) {
            long spent = System.nanoTime() - started;
            Perf.ticks++;
            Perf.tickNanos += spent;
            Perf.maxTickNanos = Math.max(Perf.maxTickNanos, spent);
        }
    }

    /**
     * Also forgets the dimension, so the next packet or tick adopts whatever dimension is loaded
     * without clearing again.
     */
    public static void clear() {
        COPIES.clear();
        currentDimension = null;
    }

    private static void tickTrail(Copy copy, boolean moved) {
        FishSchoolSim sim = copy.replica.sim();
        // Jump clocks are only read from a caught-up replica; otherwise their recorded times are
        // dropped.
        if (sim != null && copy.replica.caughtUp()) {
            Set<UUID> activeClocks = new HashSet<>();
            for (UUID member : sim.members()) {
                FishSchoolSim.SurfaceJumpClock clock = sim.surfaceJumpClock(member);
                if (clock != null && clock.profile() == SurfaceJumpPlaybackProfile.LEGENDARY_CINEMATIC) {
                    activeClocks.add(member);
                    // On the first tick a clock is seen, the previous time defaults to the current
                    // one, so the delta is 0; later, a source time of 3.0 after 2.5 gives 0.5, and
                    // motes owned by that fish age half a tick.
                    double previous = copy.sourceTimes.getOrDefault(member, clock.sourceTime());
                    // A clock that moves backward yields 0, freezing its motes instead of
                    // rewinding them.
                    double delta = Math.max(0, clock.sourceTime() - previous);
                    copy.sourceTimes.put(member, clock.sourceTime());
                    copy.sourceDeltas.put(member, delta);
                }
            }
            // Forget clocks that are no longer running.
            copy.sourceTimes.keySet().retainAll(activeClocks);
            copy.sourceDeltas.keySet().retainAll(activeClocks);
        } else {
            copy.sourceTimes.clear();
            copy.sourceDeltas.clear();
        }
        // Walks backward so removing by index does not skip the mote that slides into the freed
        // slot.
        for (int i = copy.trail.size() - 1; i >= 0; i--) {
            TrailMote mote = copy.trail.get(i);
            // A mote whose owner has no recorded delta, because its clock ended, falls back to one
            // game tick per tick.
            mote.tick(mote.clockOwner == null ? 1.0
                    : copy.sourceDeltas.getOrDefault(mote.clockOwner, 1.0));
            // justSank turns true only once per mote, since sink sets sinkAge and justSank
            // requires it to be negative.
            if (mote.justSank()) {
                mote.sink();
                // Only drops marked to splash make a landing splash; the kicks splash itself makes
                // are not marked, so splashes never chain past one generation.
                if (mote.splashes) {
                    splash(copy, mote);
                }
            }
            if (mote.expired()) {
                copy.trail.remove(i);
            }
        }
        // Spawning and breach handling run only on a caught-up replica, sampled at the end of the
        // step it just took.
        if (sim != null && copy.replica.caughtUp()) {
            FlockEngine engine = sim.engine();
            BlockPos origin = sim.origin();
            List<UUID> members = sim.members();
            long stepNow = sim.steps();
            // One jump buffer reused for every member, refilled by surfaceJumpPose each time.
            float[] jump = new float[JUMP_POSE_SIZE];
            Map<UUID, Vec3> positions = new HashMap<>(members.size());
            // Sample the engine at the end of the step.
            engine.interpolate(1.0F);
            // Whole game time is used here with no partial tick, matching the end-of-step sample.
            float t = Minecraft.getInstance().level == null ? 0
                    : Minecraft.getInstance().level.getGameTime();
            boolean reducedEffects = FishtasticClientConfig.isReducedCelebrationEffects();
            boolean minimalParticles = Minecraft.getInstance().options.particles().get() == ParticleStatus.MINIMAL;
            Set<UUID> tickedBreaches = new HashSet<>();
            // Index i is both the member's position in members and its index into the engine's
            // per-fish arrays.
            for (int i = 0; i < members.size(); i++) {
                UUID id = members.get(i);
                Vec3 at = new Vec3(origin.getX() + engine.posL()[i], origin.getY() + engine.posY()[i],
                        origin.getZ() + engine.posD()[i]);
                positions.put(id, at);
                boolean jumping = sim.surfaceJumpPose(id, 1.0F, jump);
                FishSchoolSim.SurfaceJumpClock clock = sim.surfaceJumpClock(id);
                // drawnPoint transforms the model origin, so drawn is where the body is actually
                // drawn, including any jump offset.
                Vec3 drawn = drawnPoint(sim, copy.anim, i, t, 0, 0, 0, jumping ? jump : null);
                // jumpStepSeen is -1 until one caught-up tick has recorded a step, so crossings
                // are only replayed between two known steps and not all at once after a reset.
                if (copy.jumpStepSeen >= 0) {
                    float length = engine.lengths[i];
                    sim.surfaceJumpCrossings(id, copy.jumpStepSeen, stepNow, crossing -> jumpSplash(copy, sim, crossing, length));
                }
                LegendaryBreachPresentation breach = copy.breaches.get(id);
                // DEPARTING marks a departing member: its breach is stopped and it sheds no
                // further motes.
                boolean departing = copy.visual.getOrDefault(id, 0) == FishSchoolStatePacket.DEPARTING;
                if (clock != null && clock.profile() == SurfaceJumpPlaybackProfile.LEGENDARY_CINEMATIC
                        && FishtasticClientConfig.isFishSchoolsVisible()) {
                    // A breach is created only once the clock reaches its exit source time, and
                    // reconstruct runs once at creation, before the first tick.
                    if (breach == null && clock.sourceTime() >= clock.exitSourceTime()) {
                        breach = new LegendaryBreachPresentation(copy.replica.school(),
                                copy.replica.epoch(), id, clock);
                        breach.reconstruct(sim, sim.origin(), clock, reducedEffects, minimalParticles, engine.lengths[i]);
                        copy.breaches.put(id, breach);
                    }
                    // A departing member's breach is stopped before this tick so it winds down
                    // instead of continuing.
                    if (breach != null) {
                        if (departing) {
                            breach.stop(true);
                        }
                        breach.tick(sim, sim.origin(), clock, reducedEffects, minimalParticles, engine.lengths[i]);
                        tickedBreaches.add(id);
                    }
                } else if (breach != null) {
                    breach.stop(departing);
                    breach.tick(sim, sim.origin(), null, reducedEffects, minimalParticles, engine.lengths[i]);
                    tickedBreaches.add(id);
                }
                if (debugTrailMarkers) {
                    // Blue at the untransformed body centre, green at the reconstructed drawn point.
                    marker(copy, at, 40, 90, 255);
                    marker(copy, drawn, 40, 255, 40);
                }
                Vec3 before = copy.lastPositions.get(id);
                Vec3 drawnBefore = copy.lastDrawn.get(id);
                // The arc is followed while jumping and on the first tick after, when only the
                // last drawn point is left; on the first tick of a jump there is no earlier drawn
                // point, so no motes are made.
                boolean followArc = jumping || drawnBefore != null;
                if (jumping) {
                    copy.lastDrawn.put(id, drawn);
                } else if (drawnBefore != null) {
                    copy.lastDrawn.remove(id);
                }
                // Needs a position from the previous caught-up tick, so a member's first tick
                // spawns nothing.
                if (moved && before != null && copy.visual.getOrDefault(id, 0) != FishSchoolStatePacket.DEPARTING) {
                    if (followArc) {
                        if (drawnBefore != null) {
                            // Motes along a legendary breach past its exit age on that fish's jump clock.
                            UUID clockOwner = clock != null
                                    && clock.profile() == SurfaceJumpPlaybackProfile.LEGENDARY_CINEMATIC
                                    && clock.sourceTime() >= clock.exitSourceTime() ? id : null;
                            // Both ends are already drawn positions, so no further offset is
                            // added.
                            spawnMotes(copy, id, drawnBefore, drawn, Vec3.ZERO, engine.lengths[i], clockOwner);
                        }
                    } else {
                        // Body positions are shifted by the current drawn offset so the trail
                        // follows the drawn fish rather than the body centre.
                        spawnMotes(copy, id, before, at, drawn.subtract(at), engine.lengths[i], null);
                        stillGlint(copy, id, before, at, drawn);
                        int state = engine.shelterState(i);
                        // Only shelter states 1 and 2 of the engine produce sprint bubbles.
                        if (state == 1 || state == 2) {
                            sprintBubbles(copy, before, at, drawn.subtract(at), engine.lengths[i]);
                        }
                    }
                }
            }
            // Second pass over breaches the member loop did not tick this tick.
            Iterator<Map.Entry<UUID, LegendaryBreachPresentation>> iterator = copy.breaches.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, LegendaryBreachPresentation> entry = iterator.next();
                if (tickedBreaches.contains(entry.getKey())) {
                    if (entry.getValue().expired()) {
                        iterator.remove();
                    }
                    continue;
                }
                // No longer driven by its fish: stop it, and drop it once finished or once the
                // fish is gone.
                entry.getValue().stop(true);
                // Uses the school's spec length because the member's engine index may no longer
                // exist.
                entry.getValue().tick(sim, sim.origin(), null, reducedEffects, minimalParticles, sim.spec().length());
                if (entry.getValue().expired() || !members.contains(entry.getKey())) {
                    iterator.remove();
                }
            }
            // Marks the step up to which crossings have been replayed, for the next tick's
            // crossing query.
            copy.jumpStepSeen = stepNow;
            // Drops drawn points of members that left, while keeping those of members still
            // present.
            copy.lastDrawn.keySet().retainAll(positions.keySet());
            copy.lastPositions.clear();
            copy.lastPositions.putAll(positions);
            while (copy.trail.size() > MAX_TRAIL_MOTES) {
                copy.trail.remove(0);
            }
            return;
        }
        // Not caught up: per-member history is wiped so no trail bridges the gap once the replica
        // catches up, and crossings are not replayed across it.
        copy.lastPositions.clear();
        copy.lastDrawn.clear();
        copy.jumpStepSeen = -1;
        copy.breaches.clear();
    }

    /**
     * Places motes every MOTE_SPACING along from-to, carrying distance across calls. With
     * travelled 0.05 and distance 0.3, motes land at 0.07 and 0.19; 0.11 is stored, so the next
     * call places its first mote 0.01 into its step.
     */
    private static void spawnMotes(Copy copy, UUID member, Vec3 from, Vec3 to, Vec3 drawnOffset,
            float length, @Nullable UUID clockOwner) {
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance < 1.0E-6) {
            return;
        }
        // A member's first call starts at a random phase so members of one school do not drop
        // motes in lockstep.
        double travelled = copy.sinceMote.getOrDefault(member, copy.trailRandom.nextDouble() * MOTE_SPACING);
        Random random = copy.trailRandom;
        double inverseDistance = 1.0 / distance;
        double directionX = dx * inverseDistance;
        double directionY = dy * inverseDistance;
        double directionZ = dz * inverseDistance;
        // Motes start a little behind the body, about 46% of its length back, so larger fish
        // shed slightly longer wakes.
        double tailOffset = clamp(length * 0.46F, 0.045F, 0.16F);
        double next = MOTE_SPACING - travelled;
        int[] tints = tints(copy, member);
        while (next <= distance) {
            double along = next * inverseDistance;
            // Jitter: sideways up to ±0.0225 and vertical up to ±0.0275 blocks.
            double lateral = (random.nextDouble() - 0.5) * 0.045;
            double vertical = (random.nextDouble() - 0.5) * 0.055;
            double baseX = from.x + dx * along - directionX * tailOffset + drawnOffset.x;
            double baseY = from.y + dy * along - directionY * tailOffset + drawnOffset.y;
            double baseZ = from.z + dz * along - directionZ * tailOffset + drawnOffset.z;
            // Occasional larger motes keep the trail from reading as a uniform ribbon.
            float size = 0.028F + random.nextFloat() * 0.026F;
            if (random.nextFloat() < 0.13F) {
                size *= 1.35F;
            }
            // (-directionZ, directionX) is the horizontal perpendicular to travel, so lateral
            // jitter widens the trail sideways.
            TrailMote mote = addMote(copy, baseX - directionZ * lateral, baseY + vertical,
                    baseZ + directionX * lateral,
                    (random.nextDouble() - 0.5) * 0.0012, 0.0008 + random.nextDouble() * 0.0012,
                    (random.nextDouble() - 0.5) * 0.0012, size,
                    MOTE_LIFETIME + random.nextInt(MOTE_LIFETIME_SPREAD), tints);
            // Set after creation so only arc motes of a legendary breach age on that fish's clock.
            mote.clockOwner = clockOwner;
            next += MOTE_SPACING;
        }
        copy.sinceMote.put(member, distance - (next - MOTE_SPACING));
    }

    /** Ambient life: a nearly still member drifts a soft pearl up — never a path marker. */
    private static void stillGlint(Copy copy, UUID member, Vec3 before, Vec3 at, Vec3 drawn) {
        // Moving at or above STILL_SPEED resets the member's count.
        if (before.distanceToSqr(at) >= STILL_SPEED * STILL_SPEED) {
            copy.stillTicks.remove(member);
            return;
        }
        // The count runs 1 to 12; at 12 it is reset to 0, so a member that stays still sheds one
        // pearl every 12 ticks.
        int ticks = copy.stillTicks.merge(member, 1, Integer::sum);
        if (ticks < STILL_GLINT_TICKS) {
            return;
        }
        copy.stillTicks.put(member, 0);
        stillGlints++;
        Random random = copy.trailRandom;
        addMote(copy, drawn.x + (random.nextDouble() - 0.5) * 0.12,
                drawn.y + 0.05 + random.nextDouble() * 0.08,
                drawn.z + (random.nextDouble() - 0.5) * 0.12,
                0, 0.0025 + random.nextDouble() * 0.0015, 0,
                0.034F + random.nextFloat() * 0.02F,
                MOTE_LIFETIME + random.nextInt(MOTE_LIFETIME_SPREAD), tints(copy, member));
    }

    /** Bubble spray around a sprinting fish. */
    private static void sprintBubbles(Copy copy, Vec3 from, Vec3 to, Vec3 drawnOffset, float length) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        Vec3 step = to.subtract(from);
        double distance = step.length();
        if (distance < 1.0E-4) {
            return;
        }
        Vec3 dir = step.scale(1.0 / distance);
        Random random = copy.trailRandom;
        // The fractional part of the expected count becomes a chance of one extra bubble, so the
        // mean matches distance / spacing.
        double due = distance / SPRINT_BUBBLE_SPACING;
        int count = (int) due + (random.nextDouble() < due - (int) due ? 1 : 0);
        for (int k = 0; k < count; k++) {
            // Bubbles are spread over the body length along the heading and a quarter of it
            // sideways.
            double along = (random.nextDouble() - 0.5) * length;
            double side = (random.nextDouble() - 0.5) * length * 0.25;
            double x = to.x + drawnOffset.x + dir.x * along - dir.z * side;
            double y = to.y + drawnOffset.y + dir.y * along + (random.nextDouble() - 0.5) * length * 0.2;
            double z = to.z + drawnOffset.z + dir.z * along + dir.x * side;
            // Only positions inside water get a bubble, so a fish near the surface makes fewer.
            if (level.getFluidState(BlockPos.containing(x, y, z)).is(FluidTags.WATER)) {
                level.addParticle(TankBubbleEmitter.exertionBubble(level.getRandom()),
                        x, y, z, step.x * SPRINT_BUBBLE_DRIFT, waterSurfaceAbove(x, y, z),
                        step.z * SPRINT_BUBBLE_DRIFT);
            }
        }
    }

    /**
     * Built directly rather than through addMote, so markers keep their colour under the debug red
     * and last two ticks.
     */
    private static void marker(Copy copy, Vec3 at, int red, int green, int blue) {
        copy.trail.add(new TrailMote(at.x, at.y, at.z, 0, 0, 0, 0.025F, 0, red, green, blue, GLINT_SPRITE, 2));
    }

    private static Vec3 drawnPoint(FishSchoolSim sim, FishAnimationConfig anim, int i, float t,
            float mx, float my, float mz, float @Nullable[] jump) {
        PoseStack pose = new PoseStack();
        // Uses the shared fixed-seed random so the reconstructed pose matches what drawing
        // produces for the same inputs.
        GroupFishPose.apply(pose, sim.engine(), anim, i, t, 0, 0, 0, jump, POSE_RANDOM);
        // (mx, my, mz) is a point in the fish's posed space; the result is relative to the origin
        // and then offset into world coordinates.
        Vector3f point = pose.last().pose().transformPosition(mx, my, mz, new Vector3f());
        BlockPos origin = sim.origin();
        return new Vec3(origin.getX() + point.x(), origin.getY() + point.y(), origin.getZ() + point.z());
    }

    /** Rings, droplets and splash particles where a jumping fish crosses the water surface;
     *  legendary crossings are handed to their breach presentation instead. */
    private static void jumpSplash(Copy copy, FishSchoolSim sim, FishSchoolSim.SurfaceJumpCrossing crossing, float length) {
        // Legendary crossings go to their breach presentation, created here on demand.
        if (crossing.profile() == SurfaceJumpPlaybackProfile.LEGENDARY_CINEMATIC) {
            FishSchoolSim.SurfaceJumpClock clock = sim.surfaceJumpClock(crossing.member());
            if (clock == null || !FishtasticClientConfig.isFishSchoolsVisible()) {
                return;
            }
            LegendaryBreachPresentation presentation = copy.breaches.computeIfAbsent(crossing.member(), member ->
                    new LegendaryBreachPresentation(copy.replica.school(), copy.replica.epoch(), member, clock));
            // A crossing still within the retention window plays its burst; an older entry
            // crossing is ignored.
            if (sim.steps() - crossing.presentationStep() <= FishSchoolSim.SURFACE_JUMP_CROSSING_RETENTION_STEPS) {
                presentation.onCrossing(sim, sim.origin(), crossing, length);
            } else if (!crossing.entry()) {
                // A stale exit crossing rebuilds the presentation instead of replaying its burst.
                presentation.reconstruct(sim, sim.origin(), clock,
                        FishtasticClientConfig.isReducedCelebrationEffects(),
                        Minecraft.getInstance().options.particles().get() == ParticleStatus.MINIMAL,
                        length);
            }
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        BlockPos origin = sim.origin();
        double x = origin.getX() + crossing.l();
        double z = origin.getZ() + crossing.d();
        // A non-finite surface means there is no water surface at that column, so no splash is
        // made.
        float surfaceLocal = sim.domain().surfaceAt(crossing.l(), crossing.d());
        if (!Float.isFinite(surfaceLocal)) {
            return;
        }
        // The search starts 0.2 below the local surface so it begins inside water and finds the
        // top of the column.
        double y = waterSurfaceAbove(x, origin.getY() + surfaceLocal - 0.2, z);
        // Requires water just under the found surface, so crossings over dry blocks make nothing.
        if (!level.getFluidState(BlockPos.containing(x, y - 0.1, z)).is(FluidTags.WATER)) {
            return;
        }
        boolean entry = crossing.entry();
        double speed = crossing.forwardSpeed();
        double hx = crossing.headingL();
        double hz = crossing.headingD();
        // Splash scale is length / 0.4 clamped to 0.6..1.6: length 0.2 gives 0.6, 0.5 gives 1.25.
        float size = Math.max(0.6F, Math.min(1.6F, length / 0.4F));
        Random random = copy.trailRandom;
        // An entry makes three rings and an exit one.
        int rings = entry ? 3 : 1;
        for (int ring = 0; ring < rings; ring++) {
            TrailMote mote = addMote(copy, x, y + 0.015, z, 0, 0, 0, (0.22F + ring * 0.2F) * size,
                    14 + ring * 8, RIPPLE_SPRITE, JUMP_SPLASH_TINTS);
            mote.flat = true;
        }
        // At size 1.25 an entry throws round(22.5) = 23 droplets and an exit round(12.5) = 13.
        int droplets = Math.round((entry ? 18 : 10) * size);
        for (int k = 0; k < droplets; k++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double vx;
            double vz;
            double vy;
            // Entry drops are thrown back against the heading; exit drops are carried forward with
            // the fish.
            if (entry) {
                double out = (0.03 + random.nextDouble() * 0.035) * size;
                vx = Math.cos(angle) * out - hx * speed * 0.15;
                vz = Math.sin(angle) * out - hz * speed * 0.15;
                vy = (0.12 + random.nextDouble() * 0.10) * Math.sqrt(size);
            } else {
                double out = (0.008 + random.nextDouble() * 0.018) * size;
                vx = Math.cos(angle) * out + hx * speed * (0.3 + random.nextDouble() * 0.4);
                vz = Math.sin(angle) * out + hz * speed * (0.3 + random.nextDouble() * 0.4);
                vy = (0.14 + random.nextDouble() * 0.12) * Math.sqrt(size);
            }
            TrailMote drop = addMote(copy, x + (random.nextDouble() - 0.5) * 0.15 * size, y + 0.04,
                    z + (random.nextDouble() - 0.5) * 0.15 * size, vx, vy, vz,
                    (0.03F + random.nextFloat() * 0.025F) * size, 45, random.nextInt(5), JUMP_SPLASH_TINTS);
            drop.gravity = 0.03F;
            drop.drag = 0.98F;
            drop.surfaceY = y;
            // Only entry drops splash when they fall back; exit drops just sink.
            drop.splashes = entry;
            drop.held = true;
        }
        int splashes = Math.round((entry ? 12 : 6) * size);
        for (int k = 0; k < splashes; k++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double radius = random.nextDouble() * 0.3 * size;
            level.addParticle(ParticleTypes.SPLASH,
                    x + Math.cos(angle) * radius, y + 0.02, z + Math.sin(angle) * radius,
                    Math.cos(angle) * 0.05, 0.1, Math.sin(angle) * 0.05);
        }
        // Entry also sends bubbles down along the fish's heading, as if trailing it into the
        // water.
        if (entry) {
            for (int k = 0; k < Math.round(6 * size); k++) {
                double down = 0.1 + random.nextDouble() * 0.4;
                level.addParticle(ParticleTypes.BUBBLE,
                        x + hx * down * 0.6 + (random.nextDouble() - 0.5) * 0.2, y - down,
                        z + hz * down * 0.6 + (random.nextDouble() - 0.5) * 0.2,
                        0, 0.02, 0);
            }
        }
        while (copy.trail.size() > MAX_TRAIL_MOTES) {
            copy.trail.remove(0);
        }
    }

    private static void spawnBiteBurst(Copy copy, UUID anchor) {
        FishSchoolSim sim = copy.replica.sim();
        // A missing sim or an anchor with no position skips the burst without counting it.
        float[] at = sim == null ? null : sim.anchorAt(anchor);
        if (at == null) {
            return;
        }
        biteBursts++;
        BlockPos origin = sim.origin();
        double x = origin.getX() + at[0];
        double y = origin.getY() + at[1];
        double z = origin.getZ() + at[2];
        Random random = copy.trailRandom;
        // Uses the errand member's quality colours; a member with no recorded quality gets the
        // default tints.
        int[] tints = tints(copy, sim.errandMember(anchor));
        // A brief flash at the anchor.
        addMote(copy, x, y, z, 0, 0.004, 0, 0.16F, 9, GLINT_SPRITE, tints);
        double surface = waterSurfaceAbove(x, y, z);
        // A second flash at the surface above it.
        addMote(copy, x, surface + 0.03, z, 0, 0.006, 0, 0.13F, 8, GLINT_SPRITE, tints);
        // A ripple ring on the surface, then a fountain of drops that fall back into it.
        TrailMote ring = addMote(copy, x, surface + 0.015, z, 0, 0, 0, 0.30F, 16, RIPPLE_SPRITE, tints);
        ring.flat = true;
        for (int i = 0; i < FOUNTAIN_DROPLETS; i++) {
            // The first few drops are tall jets, the rest a wider, lower spray; the jittered
            // angle keeps the ring irregular.
            boolean jet = i < FOUNTAIN_JETS;
            int slots = jet ? FOUNTAIN_JETS : FOUNTAIN_DROPLETS - FOUNTAIN_JETS;
            // Jets are spread over 6 angle slots and spray drops over 20, each jittered by up to
            // 0.7 of a slot.
            double angle = (i + random.nextDouble() * 0.7) / slots * Math.PI * 2.0;
            double out = jet ? 0.006 + random.nextDouble() * 0.012 : 0.022 + random.nextDouble() * 0.04;
            double up = jet ? 0.25 + random.nextDouble() * 0.07 : 0.15 + random.nextDouble() * 0.09;
            float size = (0.035F + random.nextFloat() * 0.03F) * (jet ? 1.2F : 1.0F);
            TrailMote drop = addMote(copy, x, surface + 0.05, z, Math.cos(angle) * out, up,
                    Math.sin(angle) * out, size, FOUNTAIN_LIFETIME, random.nextInt(5), tints);
            drop.gravity = FOUNTAIN_GRAVITY;
            drop.drag = 0.98F;
            // Drops sink and splash at this surface when they fall back under it.
            drop.surfaceY = surface;
            drop.splashes = true;
            drop.held = true;
        }
        while (copy.trail.size() > MAX_TRAIL_MOTES) {
            copy.trail.remove(0);
        }
    }

    private static void splash(Copy copy, TrailMote drop) {
        ClientLevel level = Minecraft.getInstance().level;
        // Drops landing over dry blocks vanish without a splash.
        if (level == null
                || !level.getFluidState(BlockPos.containing(drop.x, drop.surfaceY - 0.1, drop.z)).is(FluidTags.WATER)) {
            return;
        }
        Random random = copy.trailRandom;
        // Rebuilds the drop's colour so the ring and kicks match it.
        int tint = (drop.red << 16) | (drop.green << 8) | drop.blue;
        // A ripple ring where the drop lands.
        TrailMote ring = addMote(copy, drop.x, drop.surfaceY + 0.015, drop.z, 0, 0, 0,
                drop.halfSize * 2.6F, 12 + random.nextInt(5), RIPPLE_SPRITE, tint);
        ring.flat = true;
        // Small secondary jets arc up off the spot and fall back.
        for (int i = 0; i < 2; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double out = 0.008 + random.nextDouble() * 0.012;
            // Kicks can sink but are not marked to splash, so they end the chain.
            TrailMote kick = addMote(copy, drop.x, drop.surfaceY + 0.02, drop.z, Math.cos(angle) * out,
                    0.06 + random.nextDouble() * 0.04, Math.sin(angle) * out, drop.halfSize * 0.55F,
                    14, GLINT_SPRITE, tint);
            kick.gravity = 0.03F;
            kick.surfaceY = drop.surfaceY;
            kick.held = true;
        }
        for (int i = 0; i < 2; i++) {
            level.addParticle(ParticleTypes.SPLASH,
                    drop.x + (random.nextDouble() - 0.5) * 0.1, drop.surfaceY,
                    drop.z + (random.nextDouble() - 0.5) * 0.1, drop.vx, 0.05, drop.vz);
        }
    }

    /**
     * Scans up to 16 blocks above a water position and returns the top block's y plus its fluid
     * height, e.g. water at 62 and 63 with air at 64 gives 63 plus block 63's height; a non-water
     * start returns y, and 16 water blocks returns the last block's y.
     */
    private static double waterSurfaceAbove(double x, double y, double z) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return y;
        }
        BlockPos.MutableBlockPos pos = BlockPos.containing(x, y, z).mutable();
        FluidState fluid = level.getFluidState(pos);
        if (!fluid.is(FluidTags.WATER)) {
            return y;
        }
        for (int i = 0; i < 16; i++) {
            pos.move(0, 1, 0);
            FluidState above = level.getFluidState(pos);
            if (!above.is(FluidTags.WATER)) {
                // Steps back into the topmost water block, whose state is already in fluid.
                pos.move(0, -1, 0);
                return pos.getY() + fluid.getHeight(level, pos);
            }
            fluid = above;
        }
        return pos.getY();
    }

    /**
     * An override beats quality colours; null member falls back to the default palette.
     */
    private static int[] tints(Copy copy, @Nullable UUID member) {
        if (moteTintOverride != null) {
            return moteTintOverride;
        }
        FishQuality.Quality quality = member == null ? null : copy.qualities.get(member);
        return quality == null ? DEFAULT_MOTE_TINTS : QUALITY_MOTE_TINTS[quality.ordinal()];
    }

    /**
     * First of three overloads: picks a random sprite, then the next picks a random tint from the
     * palette, and the last builds and appends the mote.
     */
    private static TrailMote addMote(Copy copy, double x, double y, double z, double vx, double vy,
            double vz, float halfSize, int lifetime, int[] tints) {
        return addMote(copy, x, y, z, vx, vy, vz, halfSize, lifetime,
                copy.trailRandom.nextInt(MOTE_SPRITES.length), tints);
    }

    private static TrailMote addMote(Copy copy, double x, double y, double z, double vx, double vy,
            double vz, float halfSize, int lifetime, int sprite, int[] tints) {
        return addMote(copy, x, y, z, vx, vy, vz, halfSize, lifetime, sprite,
                tints[copy.trailRandom.nextInt(tints.length)]);
    }

    private static TrailMote addMote(Copy copy, double x, double y, double z, double vx, double vy,
            double vz, float halfSize, int lifetime, int sprite, int tint) {
        // Debug mode turns every mote added through here red.
        if (debugTrailMarkers) {
            tint = 0xFF1E1E;
        }
        // Starting spin is a random angle in [0, π).
        TrailMote mote = new TrailMote(x, y, z, vx, vy, vz, halfSize,
                copy.trailRandom.nextFloat() * (float) Math.PI, (tint >> 16) & 0xFF, (tint >> 8) & 0xFF,
                tint & 0xFF, sprite, lifetime);
        copy.trail.add(mote);
        return mote;
    }

    /**
     * Overrides every mote tint with a copy of `tints`; `null` or an empty array restores the
     * quality palette.
     */
    public static void setMoteTintOverride(int @Nullable [] tints) {
        // Cloned so later changes to the caller's array do not alter mote colours.
        moteTintOverride = tints == null || tints.length == 0 ? null : tints.clone();
    }

    public static void submitWorld(PoseStack poses, SubmitNodeCollector nodes, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Hidden schools skip drawing, though tick keeps stepping them.
        if (level == null || !FishtasticClientConfig.isFishSchoolsVisible() || COPIES.isEmpty()) {
            return;
        }
        long started = Perf.enabled ? System.nanoTime() : 0;
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 cam = camera.position();
        Vector3fc forward = camera.forwardVector();
        float t = level.getGameTime() + partialTick;
        for (Copy copy : COPIES.values()) {
            FishSchoolSim sim = copy.replica.sim();
            // Copies not caught up are drawn neither as fish nor as trail nor as breach.
            if (sim == null || !copy.replica.caughtUp()) {
                continue;
            }
            FlockEngine engine = sim.engine();
            List<UUID> members = sim.members();
            int n = members.size();
            if (n > 0) {
                // Draw back to front by view depth, including any jump offset.
                engine.interpolate(partialTick);
                BlockPos origin = sim.origin();
                // Buffers only grow, so a shrinking school reuses the larger arrays.
                if (copy.depth.length < n) {
                    copy.depth = new float[n];
                    copy.order = new int[n];
                }
                // Per-copy jump buffer, refilled for each member here and again before drawing it.
                float[] jump = copy.jumpPose;
                for (int i = 0; i < n; i++) {
                    copy.order[i] = i;
                    boolean jumping = sim.surfaceJumpPose(members.get(i), partialTick, jump);
                    // Depth is the offset from the camera projected on its forward vector, with
                    // any jump offset included so a leaping fish sorts where it is drawn.
                    copy.depth[i] = (float) ((origin.getX() + engine.renderX[i] + (jumping ? jump[0] : 0) - cam.x) * forward.x()
                            + (origin.getY() + engine.renderY[i] + (jumping ? jump[1] : 0) - cam.y) * forward.y()
                            + (origin.getZ() + engine.renderZ[i] + (jumping ? jump[2] : 0) - cam.z) * forward.z());
                }
                GroupFishDraw.backToFront(copy.depth, copy.order, n);
                // No fade (-1) draws at full alpha.
                float fade = copy.fadeTicks < 0 ? 1
                        : clamp((copy.fadeTicks - partialTick) / DEPARTURE_FADE_TICKS, 0, 1);
                for (int k = 0; k < n; k++) {
                    int i = copy.order[k];
                    UUID member = members.get(i);
                    // One render state per member is kept and reused across frames.
                    ItemStackRenderState state = copy.states.computeIfAbsent(member, id -> new ItemStackRenderState());
                    GroupFishDraw.submit(poses, nodes, level, camera, origin.getX(), origin.getY(), origin.getZ(),
                            engine, i, copy.anim, copy.stack, state, fade, null, t,
                            sim.surfaceJumpPose(member, partialTick, jump) ? jump : null, POSE_RANDOM);
                }
            }
            // Trail and breaches are drawn after the fish of the same copy.
            submitTrail(poses, nodes, camera, cam, copy, partialTick);
            for (LegendaryBreachPresentation breach : copy.breaches.values()) {
                breach.submitWorld(poses, nodes, camera, cam, sim, sim.origin(), partialTick);
            }
        }
        if (Perf.enabled) {
            long spent = System.nanoTime() - started;
            Perf.frames++;
            Perf.submitNanos += spent;
            Perf.maxSubmitNanos = Math.max(Perf.maxSubmitNanos, spent);
        }
    }

    /** Draws the HUD of the single chosen legendary breach and plays only its pending audio. */
    public static void renderHud(GuiGraphicsExtractor graphics, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Observation HUD is drawn first and regardless of the school visibility option.
        ObservationClient.renderHud(graphics, mc);
        ClientLevel level = mc.level;
        if (level == null || !FishtasticClientConfig.isFishSchoolsVisible()) {
            return;
        }
        Camera camera = mc.gameRenderer.getMainCamera();
        // Choose the on-screen, unobstructed breach with the lowest priority value.
        LegendaryBreachPresentation selected = null;
        float nearest = Float.POSITIVE_INFINITY;
        float[] selectedScreen = null;
        for (Copy copy : COPIES.values()) {
            for (LegendaryBreachPresentation breach : copy.breaches.values()) {
                // A non-finite priority excludes a breach; otherwise the lowest value wins.
                float priority = breach.hudPriority(camera.position());
                if (!Float.isFinite(priority) || priority >= nearest) {
                    continue;
                }
                float[] screen = breach.screenPosition(mc, camera);
                if (screen == null) {
                    continue;
                }
                int width = mc.getWindow().getGuiScaledWidth();
                int height = mc.getWindow().getGuiScaledHeight();
                // Allows 10% beyond each screen edge, e.g. on a 400-wide screen x from -40 to 440.
                if (screen[0] < -width * 0.1F || screen[0] > width * 1.1F
                        || screen[1] < -height * 0.1F || screen[1] > height * 1.1F) {
                    continue;
                }
                if (mc.player == null) {
                    continue;
                }
                // Skip a breach whose focus is hidden behind terrain; the small margin allows a
                // hit right at the focus.
                BlockHitResult hit = level.clip(new ClipContext(camera.position(), breach.focusPosition(),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
                // Counts as blocked only when the hit is clearly nearer than the focus: hit
                // distance squared plus 0.35 must still be below the focus distance squared.
                if (hit.getType() != HitResult.Type.MISS
                        && hit.getLocation().distanceToSqr(camera.position()) + 0.35
                        < breach.focusPosition().distanceToSqr(camera.position())) {
                    continue;
                }
                nearest = priority;
                selected = breach;
                selectedScreen = screen;
            }
        }
        // Only the selected presentation plays its pending audio; every other one discards its
        // request instead of letting it sound later.
        for (Copy copy : COPIES.values()) {
            for (LegendaryBreachPresentation breach : copy.breaches.values()) {
                if (breach == selected) {
                    breach.playPendingAudio(level);
                } else {
                    breach.discardPendingAudio();
                }
            }
        }
        // The HUD is skipped when the GUI is hidden, but audio has already been handled above.
        if (selected != null && selectedScreen != null && !mc.options.hideGui) {
            selected.renderHud(graphics, mc, partialTick, selectedScreen[0], selectedScreen[1]);
        }
    }

    private static void submitTrail(PoseStack poses, SubmitNodeCollector nodes, Camera camera,
            Vec3 cam, Copy copy, float partialTick) {
        for (TrailMote mote : copy.trail) {
            // Clock-owned motes advance by their clock's delta within the frame as well as per
            // tick.
            double ageDelta = mote.clockOwner == null ? 1.0
                    : copy.sourceDeltas.getOrDefault(mote.clockOwner, 1.0);
            float age = mote.age + (float) (partialTick * ageDelta);
            float progress = clamp(age / mote.lifetime, 0, 1);
            // A short fade-in, a lifetime fade and a final fade-out; held motes stay at full alpha.
            float appear = smoothstep(clamp(age / 2.0F, 0, 1));
            // After sinking, fades out over SINK_FADE_TICKS.
            float sunk = mote.sinkAge < 0
                    ? 0
                    : clamp((age - mote.sinkAge) / TrailMote.SINK_FADE_TICKS, 0, 1);
            // At progress 0 this is 1, at 0.5 it is 0.75, at 0.9 about 0.514 times 0.5, roughly
            // 0.257, and at 1 it is 0.
            float lifeAlpha = (ALPHA_FLOOR + (1 - ALPHA_FLOOR) * (1 - smoothstep(progress)))
                    * (1 - smoothstep((progress - 0.8F) / 0.2F));
            float alpha = appear * (mote.held ? 1 : lifeAlpha) * (1 - sunk);
            // Near-invisible motes are skipped.
            if (alpha <= 0.015F) {
                continue;
            }
            // Interpolates between the last two ticked positions for smooth motion.
            double x = mote.previousX + (mote.x - mote.previousX) * partialTick;
            double y = mote.previousY + (mote.y - mote.previousY) * partialTick;
            double z = mote.previousZ + (mote.z - mote.previousZ) * partialTick;
            double distance = Math.sqrt(cam.distanceToSqr(x, y, z));
            // 0.95 + 0.018 × distance clamped to 1..1.28: 10 blocks gives 1.13, and from about
            // 18.3 blocks on it stays 1.28.
            float distanceBoost = clamp(0.95F + (float) distance * 0.018F, 1, 1.28F);
            // Size pulses from 0.82 at birth to 1.04 at mid-life and back.
            float pulse = 0.82F + (float) Math.sin(progress * Math.PI) * 0.22F;
            float halfSize = mote.halfSize * distanceBoost * pulse;
            // Progress 1 would give frame 8, so the frame is capped at 7.
            int textureFrame = mote.held ? HELD_FRAME : Math.min(7, (int) (progress * GLINT_FRAME_COUNT));
            poses.pushPose();
            poses.translate(x - cam.x, y - cam.y, z - cam.z);
            // Flat motes are tipped to lie on the horizontal plane; others face the camera.
            poses.mulPose(mote.flat ? Axis.XP.rotation(-(float) (Math.PI / 2)) : camera.rotation());
            // Each mote spins from its own start angle by up to 0.16 radians over its life.
            poses.mulPose(Axis.ZP.rotation(mote.rotation + progress * 0.16F));
            if (Perf.enabled) {
                Perf.moteSubmits++;
            }
            nodes.submitCustomGeometry(poses, MOTE_RENDER_TYPES[mote.sprite],
                    (pose, buffer) -> sparkleQuad(buffer, pose, halfSize, alpha, mote.red, mote.green,
                            mote.blue, textureFrame));
            poses.popPose();
        }
    }

    static void sparkleQuad(VertexConsumer buffer, PoseStack.Pose pose, float halfSize, float alpha,
            int red, int green, int blue, int textureFrame) {
        // Alpha is clamped before scaling to a byte.
        int alphaByte = (int) (clamp(alpha, 0, 1) * 255);
        // Sample strictly inside the cell so filtering cannot bleed in the neighbouring frame.
        float u0 = 0.25F / 8.0F;
        float u1 = 7.75F / 8.0F;
        float v0 = (textureFrame * 16 + 0.5F) / 128.0F;
        float v1 = (textureFrame * 16 + 15.5F) / 128.0F;
        // The pose is already oriented (facing the camera or lying flat), so the quad is built
        // in its own plane.
        sparkleVertex(buffer, pose, -halfSize, halfSize, 0, u0, v0, red, green, blue, alphaByte);
        sparkleVertex(buffer, pose, -halfSize, -halfSize, 0, u0, v1, red, green, blue, alphaByte);
        sparkleVertex(buffer, pose, halfSize, -halfSize, 0, u1, v1, red, green, blue, alphaByte);
        sparkleVertex(buffer, pose, halfSize, halfSize, 0, u1, v0, red, green, blue, alphaByte);
    }

    private static void sparkleVertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y,
            float z, float u, float v, int red, int green, int blue, int alpha) {
        // The normal is the pose's +z, which faces the camera for billboards and points up for
        // flat rings.
        buffer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(pose, 0, 0, 1);
    }

    /**
     * Eases 0..1: 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static float smoothstep(float value) {
        float t = clamp(value, 0, 1);
        return t * t * (3 - 2 * t);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** A tracked school member and its current world position. */
    public record ObservableMember(UUID school, UUID member, Identifier species,
                                   double x, double y, double z) {}

    /**
     * Uses the engine's position arrays for members of caught-up copies, with the species taken
     * from the copy's stack.
     */
    public static List<ObservableMember> observableMembers() {
        List<ObservableMember> out = new ArrayList<>();
        for (Copy copy : COPIES.values()) {
            FishSchoolSim sim = copy.replica.sim();
            if (sim == null || !copy.replica.caughtUp()) {
                continue;
            }
            Identifier species = BuiltInRegistries.ITEM.getKey(copy.stack.getItem());
            BlockPos origin = sim.origin();
            List<UUID> members = sim.members();
            for (int i = 0; i < members.size(); i++) {
                out.add(new ObservableMember(copy.replica.school(), members.get(i), species,
                        origin.getX() + sim.engine().posL()[i], origin.getY() + sim.engine().posY()[i],
                        origin.getZ() + sim.engine().posD()[i]));
            }
        }
        return out;
    }

    /** World position of member `i` (engine array index) in some caught-up tracked copy, or
     *  null when no such copy is up. */
    public static @Nullable Vec3 memberPositionForSelfTest(int i) {
        // Returns from the first copy in the map's iteration order, which HashMap does not fix.
        for (Copy copy : COPIES.values()) {
            FishSchoolSim sim = copy.replica.sim();
            if (sim != null && copy.replica.caughtUp() && i < sim.members().size()) {
                BlockPos origin = sim.origin();
                return new Vec3(origin.getX() + sim.engine().posL()[i],
                        origin.getY() + sim.engine().posY()[i], origin.getZ() + sim.engine().posD()[i]);
            }
        }
        return null;
    }

    /** Whether any tracked copy currently has a member in a surface jump. */
    public static boolean surfaceJumpActiveForSelfTest() {
        for (Copy copy : COPIES.values()) {
            FishSchoolSim sim = copy.replica.sim();
            // Unlike the position helpers, this does not require the replica to be caught up.
            if (sim == null) {
                continue;
            }
            for (UUID member : sim.members()) {
                if (sim.hasSurfaceJump(member)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any breach still holds a live clock, whether or not it is drawn.
     */
    public static boolean legendaryBreachActiveForSelfTest() {
        for (Copy copy : COPIES.values()) {
            for (LegendaryBreachPresentation breach : copy.breaches.values()) {
                if (breach.hasLiveClock()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums active particles across every breach of every copy.
     */
    public static int legendaryBreachParticleCountForSelfTest() {
        int particles = 0;
        for (Copy copy : COPIES.values()) {
            for (LegendaryBreachPresentation breach : copy.breaches.values()) {
                particles += breach.activeParticleCount();
            }
        }
        return particles;
    }

    /** World position and horizontal facing (frame heading included) of the first member found
     *  jumping, or null when no copy has one. */
    public static double @Nullable [] surfaceJumpViewForSelfTest() {
        // Uses the end-of-step pose (partial tick 1).
        float[] pose = new float[JUMP_POSE_SIZE];
        for (Copy copy : COPIES.values()) {
            FishSchoolSim sim = copy.replica.sim();
            if (sim == null) {
                continue;
            }
            List<UUID> members = sim.members();
            for (int i = 0; i < members.size(); i++) {
                if (sim.surfaceJumpPose(members.get(i), 1, pose)) {
                    // The jump's yaw in degrees plus the engine frame yaw; the returned facing is
                    // (cos, -sin) of it as x and z.
                    double yaw = Math.toRadians(pose[4] + sim.engine().frameYawDeg());
                    BlockPos origin = sim.origin();
                    return new double[] {origin.getX() + sim.engine().posL()[i],
                            origin.getY() + sim.engine().posY()[i], origin.getZ() + sim.engine().posD()[i],
                            Math.cos(yaw), -Math.sin(yaw)};
                }
            }
        }
        return null;
    }

    /**
     * The largest surface-jump offset across every tracked copy at `partialTick`; 0 when no
     * member is jumping.
     */
    public static float maxSurfaceJumpOffsetForSelfTest(float partialTick) {
        float max = 0;
        for (Copy copy : COPIES.values()) {
            FishSchoolSim sim = copy.replica.sim();
            if (sim == null) {
                continue;
            }
            for (UUID member : sim.members()) {
                max = Math.max(max, sim.surfaceJumpOffset(member, partialTick));
            }
        }
        return max;
    }

    /** Replay throughput check: repopulates the first tracked setup with `fish` members (same
     *  columns/spec/seed), steps it `steps` times, and reports the build time, per-step cost and
     *  the slowest 4000-step chunk. */
    public static String replayBenchForSelfTest(int fish, int steps) {
        for (Copy copy : COPIES.values()) {
            FishSchoolSim.Setup setup = copy.replica.setup();
            if (setup.members().isEmpty()) {
                continue;
            }
            List<FishSchoolSim.Placement> placements = new ArrayList<>(fish);
            for (int i = 0; i < fish; i++) {
                // Cycles through the real placements; with 4 base members, fish 9 reuses base 1
                // with a nudge of 0.15 × 2 = 0.3, so each pass shifts further.
                FishSchoolSim.Placement base = setup.members().get(i % setup.members().size());
                float nudge = 0.15F * (i / setup.members().size());
                // Synthetic member UUIDs (0, i) keep every added fish distinct.
                placements.add(new FishSchoolSim.Placement(new UUID(0, i),
                        base.l() + nudge, base.y(), base.d() + nudge));
            }
            long created = System.nanoTime();
            FishSchoolSim sim = FishSchoolSim.create(new FishSchoolSim.Setup(setup.origin(),
                    setup.columns(), setup.spec(), setup.seed(), placements, setup.shape()));
            if (sim == null) {
                return "setup did not build";
            }
            long start = System.nanoTime();
            long chunkStart = start;
            long worstChunk = 0;
            for (int i = 1; i <= steps; i++) {
                // Steps with no inputs.
                sim.step(null);
                // Times each 4000-step chunk and also the last partial one.
                if (i % 4000 == 0 || i == steps) {
                    long now = System.nanoTime();
                    worstChunk = Math.max(worstChunk, now - chunkStart);
                    chunkStart = now;
                }
            }
            long total = System.nanoTime() - start;
            return String.format(Locale.ROOT,
                    "fish=%d steps=%d create=%.2fms total=%.2fms perStep=%.2fus worst%dStepTick=%.2fms columns=%d",
                    fish, steps, (start - created) / 1.0e6, total / 1.0e6,
                    total / 1000.0 / steps, 4000, worstChunk / 1.0e6, setup.columns().size());
        }
        return "no tracked school";
    }

    /**
     * One line per copy; step shows -1 and members 0 when no sim exists.
     */
    public static String debugState() {
        if (COPIES.isEmpty()) {
            return "No tracked fish schools.";
        }
        StringBuilder out = new StringBuilder();
        for (Copy copy : COPIES.values()) {
            FishSchoolSim sim = copy.replica.sim();
            out.append(copy.replica.school())
                    .append(" epoch=").append(copy.replica.epoch())
                    .append(" step=").append(sim == null ? -1 : sim.steps())
                    .append(" target=").append(copy.replica.targetStep())
                    .append(" caughtUp=").append(copy.replica.caughtUp())
                    .append(" replays=").append(copy.replica.replays())
                    .append(" mismatches=").append(copy.replica.mismatches())
                    .append(" members=").append(sim == null ? 0 : sim.members().size())
                    .append('\n');
        }
        return out.toString().trim();
    }

    private static final class TrailMote {
        /**
         * Previous tick's position, kept for interpolation at draw time.
         */
        double previousX;
        double previousY;
        double previousZ;
        double x;
        double y;
        double z;
        double vx;
        double vy;
        double vz;
        // Downward pull per tick and per-tick velocity factor; none for drifting motes.
        float gravity;
        float drag = 1;
        /**
         * NaN means the mote has no surface and never sinks.
         */
        double surfaceY = Double.NaN;
        boolean splashes;
        // Ring motes lie flat on the water instead of facing the camera.
        boolean flat;
        // Shown on the held sparkle frame for its whole life at full alpha: no twinkle cycle,
        // no lifetime fade.
        boolean held;
        /**
         * -1 until the mote sinks; then the age at which it did.
         */
        float sinkAge = -1;
        final float halfSize;
        final float rotation;
        final int red;
        final int green;
        final int blue;
        final int sprite;
        /**
         * Measured in ticks of the mote's own clock, which may be a jump clock.
         */
        final int lifetime;
        float age;
        // When set, the mote ages on that member's jump clock instead of game ticks.
        @Nullable UUID clockOwner;
        /**
         * Ticks a sunk mote takes to fade out and expire.
         */
        private static final int SINK_FADE_TICKS = 8;

        private TrailMote(double x, double y, double z, double vx, double vy, double vz, float halfSize,
                          float rotation, int red, int green, int blue, int sprite, int lifetime) {
            this.previousX = this.x = x;
            this.previousY = this.y = y;
            this.previousZ = this.z = z;
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
            this.halfSize = halfSize;
            this.rotation = rotation;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.sprite = sprite;
            this.lifetime = lifetime;
        }

        /**
         * Position moves before velocity changes; drag is raised to delta so two half steps equal
         * one full step, e.g. drag 0.98 with delta 0.5 gives about 0.9899 per half step.
         */
        void tick(double delta) {
            previousX = x;
            previousY = y;
            previousZ = z;
            x += vx * delta;
            y += vy * delta;
            z += vz * delta;
            vy -= gravity * delta;
            double dragScale = Math.pow(drag, delta);
            vx *= dragScale;
            vy *= dragScale;
            vz *= dragScale;
            age += (float) delta;
        }

        /**
         * Requires a surface, downward motion and a position below that surface.
         */
        boolean justSank() {
            return sinkAge < 0 && !Double.isNaN(surfaceY) && vy < 0 && y < surfaceY;
        }

        /**
         * Replaces the fall with a slow, damped sink and starts the fade.
         */
        void sink() {
            sinkAge = age;
            gravity = 0;
            drag = 0.7F;
            vy = -0.012;
        }

        /**
         * Either its lifetime is used up or a sunk mote has finished fading.
         */
        boolean expired() {
            return age >= lifetime || sinkAge >= 0 && age - sinkAge >= SINK_FADE_TICKS;
        }
    }

    private static final class Copy {
        final FishSchoolReplica replica;
        final ItemStack stack;
        final FishAnimationConfig anim;
        final Map<UUID, ItemStackRenderState> states = new HashMap<>();
        final Map<UUID, Integer> visual = new HashMap<>();
        final Map<UUID, FishQuality.Quality> qualities = new HashMap<>();
        final Map<UUID, LegendaryBreachPresentation> breaches = new HashMap<>();
        final Map<UUID, Vec3> lastPositions = new HashMap<>();
        /**
         * -1 means no step recorded yet, so crossings are not replayed.
         */
        long jumpStepSeen = -1;
        final Map<UUID, Vec3> lastDrawn = new HashMap<>();
        /**
         * Jump buffer reused by submitWorld for depth and for drawing.
         */
        final float[] jumpPose = new float[JUMP_POSE_SIZE];
        /**
         * Per member, distance travelled since the last trail mote.
         */
        final Map<UUID, Double> sinceMote = new HashMap<>();
        final Map<UUID, Double> sourceTimes = new HashMap<>();
        final Map<UUID, Double> sourceDeltas = new HashMap<>();
        final Map<UUID, Integer> stillTicks = new HashMap<>();
        final List<TrailMote> trail = new ArrayList<>();
        final Random trailRandom;
        /**
         * -1 means no departure fade; otherwise the ticks left before the school is invisible.
         */
        float fadeTicks = -1;
        int loggedMismatches;
        /**
         * Depth and draw order, grown by submitWorld and never shrunk.
         */
        float[] depth = new float[0];
        int[] order = new int[0];

        Copy(FishSchoolReplica replica, ItemStack stack, FishAnimationConfig anim) {
            this.replica = replica;
            this.stack = stack;
            this.anim = anim;
            // Seeded from the school UUID's hash, so a re-setup of the same school starts the same
            // mote random sequence.
            trailRandom = new Random(replica.school().hashCode() * -3335678366873096957L);
        }

    }
}
