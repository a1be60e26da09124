package grill24.fishtastic.school;

import grill24.fishsim.core.FishSpec;
import grill24.fishsim.core.FlockEngine;
import grill24.fishsim.core.Locomotion;
import grill24.fishsim.core.ShelterUse;
import grill24.fishsim.core.Tunables;
import grill24.fishsim.domain.Shelter;
import grill24.fishsim.domain.WaterDomain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * A school of fish living in a body of water. Construction takes host-extracted water columns, not
 * host blocks, and {@link #hosts(BlockPos, List, FishSpec, VisitShape)} is the placement gate.
 * {@link #step} advances locomotion, anchors, errands and surface jumps together.
 */
public final class FishSchoolSim {

    public static final float ROTATION_JITTER = 20f;

    /** One member and where to place it. */
    public record Placement(UUID member, float l, float y, float d) {
    }

    /** Where to build the school: one spawn placement, or a whole tank. */
    public record Setup(
            BlockPos origin,
            List<WaterDomain.Column> columns,
            FishSpec spec,
            long seed,
            List<Placement> members,
            VisitShape shape) {
        public Setup { columns = List.copyOf(columns); members = List.copyOf(members); }
    }

    /** What arrives between ticks. */
    public sealed interface Input
            permits Leave, Rejoin, Approach, Withdraw, Water, Watcher, SurfaceJump, SurfaceGoal {
    }

    /** One-shot request for a surface jump along the member's current body heading. */
    public record SurfaceJump(UUID member, int durationTicks, float height,
            SurfaceJumpPlaybackProfile playbackProfile) implements Input {
        public SurfaceJump(UUID member, int durationTicks, float height) {
            this(member, durationTicks, height, SurfaceJumpPlaybackProfile.NORMAL);
        }
    }

    /** One-shot intent to swim to a surface target and jump there, with a caller-chosen playback profile. */
    public record SurfaceGoal(UUID goal, UUID member, float l, float y, float d, int durationTicks,
            float height, SurfaceJumpPlaybackProfile playbackProfile) implements Input {
        public SurfaceGoal(UUID goal, UUID member, float l, float y, float d, int durationTicks, float height) {
            this(goal, member, l, y, d, durationTicks, height, SurfaceJumpPlaybackProfile.NORMAL);
        }
    }

    /**
     * Render-local clock sample. Exit/entry are air crossings with surface contact between them;
     * apex is the deterministic midpoint of that airborne span, not a numerically searched maximum.
     */
    public record SurfaceJumpClock(SurfaceJumpPlaybackProfile profile, double previousSourceTime, double sourceTime,
            double playbackRate, double exitSourceTime, double apexSourceTime, double entrySourceTime,
            double endSourceTime, long startStep, int presentationDurationTicks, boolean cancelled) {
    }

    /** A surface exit or entry crossing, retained briefly for the render layer. */
    public record SurfaceJumpCrossing(UUID member, long presentationStep, double sourceTime,
            float l, float d, float forwardSpeed, float headingL, float headingD, boolean entry,
            SurfaceJumpPlaybackProfile profile) {
    }

    /** The watched position changed. {@code near} false is the away watcher. */
    public record Watcher(boolean near, float l, float y, float d) implements Input {
    }

    public record Leave(UUID member) implements Input {
    }

    public record Rejoin(UUID member, float l, float y, float d) implements Input {
    }

    /**
     * Send a member to an anchor, holding for {@code holdSeconds} once it gets there. Free swimmers
     * swim to a nose anchor at {@code speedScale}; other locomotions seek the point instead.
     */
    public record Approach(
            UUID anchor, UUID member, float l, float y, float d,
            float speedScale, float holdSeconds) implements Input {
    }

    public record Withdraw(UUID anchor) implements Input {
    }

    /** The water columns changed. */
    public record Water(List<WaterDomain.Column> columns) implements Input {
        public Water { columns = List.copyOf(columns); }
    }

    /** A drained trigger event handed up, keyed by its anchor id. */
    public record Event(UUID anchor, boolean touch) {
    }

    /** An input stamped with its step. */
    public record Stamped(long step, Input input) {
    }

    private final BlockPos origin;
    private final FishSpec spec;
    private final long seed;
    private final WaterDomain.BodyBox body;
    private final FlockEngine engine;
    private final List<UUID> order = new ArrayList<>();
    private final Map<UUID, Shelter> anchors = new LinkedHashMap<>();
    /** Active surface jumps by member. */
    private final Map<UUID, JumpPhase> surfaceJumps = new LinkedHashMap<>();
    /** Recent jump crossings, retained for a few steps so the render layer can drain them. */
    private final List<SurfaceJumpCrossing> recentSurfaceCrossings = new ArrayList<>();
    private final Map<UUID, Seek> seeks = new LinkedHashMap<>();
    /** Goal id -> surface goal; its keys are also the ids of the goals' anchors. */
    private final Map<UUID, Goal> goals = new LinkedHashMap<>();

    private WaterDomain domain;
    private long steps;
    /** Longest requestable jump duration. */
    public static final int MAX_SURFACE_JUMP_TICKS = 80;
    /** Longest presentation a jump may take. */
    public static final int MAX_SURFACE_JUMP_PRESENTATION_TICKS = 160;
    /** Steps a crossing stays retained after its presentation step. */
    public static final int SURFACE_JUMP_CROSSING_RETENTION_STEPS = 4;
    public static final float MAX_SURFACE_JUMP_HEIGHT = 2f;

    /** Playback state of one member's surface jump arc. */
    private static final class JumpPhase {
        final long startStep;
        final SurfaceJumpArc arc;
        final SurfaceJumpPlaybackProfile profile;
        final int presentationDurationTicks;
        final long exitPresentationStep;
        final long entryPresentationStep;
        double previousSourceTime = -1;
        double sourceTime;
        double playbackRate = 1;
        long lastAdvancedStep;
        long cancelStep = -1;

        JumpPhase(long startStep, SurfaceJumpArc arc, SurfaceJumpPlaybackProfile profile) {
            this.startStep = startStep;
            this.arc = arc;
            this.profile = profile;
            presentationDurationTicks = profile.presentationTicks(arc, MAX_SURFACE_JUMP_PRESENTATION_TICKS);
            exitPresentationStep = startStep + stepsToSource(arc, profile, arc.exitTick());
            entryPresentationStep = startStep + stepsToSource(arc, profile, arc.entryTick());
            lastAdvancedStep = startStep;
        }

        long endStep() {
            // A cancelled jump ends JUMP_CANCEL_TICKS after its cancel step, not at its planned
            // presentation length.
            return cancelStep >= 0 ? cancelStep + JUMP_CANCEL_TICKS : startStep + presentationDurationTicks;
        }

        private static int stepsToSource(SurfaceJumpArc arc, SurfaceJumpPlaybackProfile profile, double target) {
            double t = 0;
            int ticks = 0;
            // Steps are counted until the playback reaches the target source time, capped at the
            // presentation maximum so a stalled rate cannot loop forever.
            while (t < target && ticks < MAX_SURFACE_JUMP_PRESENTATION_TICKS) {
                t = StrictMath.min(arc.durationTicks(), t + profile.rate(arc, t));
                ticks++;
            }
            return ticks;
        }

        void advance(long step, UUID member, List<SurfaceJumpCrossing> crossings) {
            // Advancing twice in one step does nothing, so each step moves the clock only once.
            if (step <= lastAdvancedStep) return;
            lastAdvancedStep = step;
            if (cancelStep >= 0) {
                previousSourceTime = sourceTime;
                // A cancelled jump freezes its source time; previousSourceTime is set equal to it,
                // so interpolation holds still.
                playbackRate = 0;
                return;
            }
            previousSourceTime = sourceTime;
            playbackRate = profile.rate(arc, sourceTime);
            sourceTime = StrictMath.min(arc.durationTicks(), sourceTime + playbackRate);
            addCrossing(crossings, member, step, arc.exitTick(), false);
            addCrossing(crossings, member, step, arc.entryTick(), true);
        }

        private void addCrossing(List<SurfaceJumpCrossing> crossings, UUID member, long step, double threshold,
                boolean entry) {
            // A crossing is recorded in the step the clock moves past its threshold, so each exit
            // and entry is emitted once.
            if (previousSourceTime < threshold && sourceTime >= threshold) {
                double[] place = arc.crossing(entry);
                crossings.add(new SurfaceJumpCrossing(member, step, threshold,
                        (float) place[0], (float) place[1], (float) arc.surfaceSpeed(),
                        (float) arc.headingL(), (float) arc.headingD(), entry, profile));
            }
        }

        double fold(double step) {
            // Fold runs from 1 at the cancel step down to 0 after JUMP_CANCEL_TICKS; for example 2
            // steps after cancelling it is 0.5.
            return cancelStep < 0 || step <= cancelStep ? 1 : 1 - Math.min(1, (step - cancelStep) / JUMP_CANCEL_TICKS);
        }

        double[] sampleAt(float partialTick, double[] scratch) {
            double source = previousSourceTime + (sourceTime - previousSourceTime) * partialTick;
            return arc.sample(source, scratch);
        }

        int fingerprint() {
            int h = Long.hashCode(startStep);
            h = 31 * h + arc.fingerprint();
            h = 31 * h + profile.ordinal();
            h = 31 * h + Double.hashCode(previousSourceTime);
            h = 31 * h + Double.hashCode(sourceTime);
            h = 31 * h + Double.hashCode(playbackRate);
            h = 31 * h + presentationDurationTicks;
            h = 31 * h + Long.hashCode(cancelStep);
            return h;
        }
    }

    /** Progressive state for a caller-timed nose target. */
    private static final class Goal {
        final UUID member;
        final float l, y, d;
        final int durationTicks;
        final float height;
        final SurfaceJumpPlaybackProfile playbackProfile;
        final float headingL, headingD;
        boolean arrived;
        boolean failed;

        Goal(UUID member, float l, float y, float d, int durationTicks,
                float height, SurfaceJumpPlaybackProfile playbackProfile, float headingL, float headingD) {
            this.member = member;
            this.l = l;
            this.y = y;
            this.d = d;
            this.durationTicks = durationTicks;
            this.height = height;
            this.playbackProfile = playbackProfile;
            this.headingL = headingL;
            this.headingD = headingD;
        }
    }

    /** Arc search grid, tried in order; the first arc that fits wins. */
    private static final double[] ARC_REACHES = {1.0, 0.6, 0.3};
    private static final double[] ARC_RUN_INS = {1.0, 0.7};
    private static final double[] ARC_APEX_SCALES = {1.0, 0.6};
    /** How far the entry point's surface may differ from the exit surface. */
    private static final float ARC_SURFACE_TOLERANCE = 0.35f;

    /** Minimum alignment of the fish's horizontal velocity with the goal before a jump commits. */
    private static final float COMMIT_ALIGNMENT = 0.5f;
    /** Most recently completed goal, by id. */
    private @Nullable UUID lastCompletedGoal;

    private final double[] arcScratch = new double[7];

    /** Extra ticks a goal anchor holds beyond the jump's presentation. */
    private static final int GOAL_HOLD_SLACK_TICKS = 4;
    /** Speed scale for swimming to a surface goal. */
    public static final float GOAL_SPEED_SCALE = 3.0f;

    /** Seek speeds for crawling and drifting errands. */
    static final float CRAWL_SEEK_SPEED = 0.35f;
    static final float DRIFT_SEEK_SPEED = 0.2f;
    /** Horizontal (crawl) / three-dimensional (drift) radii at which an errand reads as arrived. */
    static final float CRAWL_ARRIVED = 0.3f;
    static final float DRIFT_ARRIVED = 0.45f;

    /** Horizontal reach within which an anchored fish accepts a goal. */
    public static final float EEL_REACH = 2.0f;
    /** Deepest column, from floor to top, a benthic goal accepts. */
    public static final float BOTTOM_BITE_DEPTH = 12f;
    /** Shape drive at or below which an anchored fish counts as emerged. */
    static final float EEL_EMERGED = 0.3f;
    private static final float WATCHER_AWAY = 1.0e5f;
    /** Search reach and steps for fitting a swimmer's body near a placement point. */
    private static final float FIT_REACH_VERTICAL = 3.0f;
    private static final float FIT_REACH_SIDEWAYS = 2.0f;
    private static final float FIT_STEP_VERTICAL = 0.1f;
    private static final float FIT_STEP_SIDEWAYS = 0.5f;

    /** How far ahead of the fish a direct jump exits the water. */
    private static final float DIRECT_JUMP_LEAD = 0.5f;
    /** Below this horizontal distance to a goal, the heading falls back to the body yaw. */
    private static final float GOAL_HEADING_MIN_RUN = 0.3f;
    /** How far below a chosen point the anchor search reaches. */
    static final float ANCHOR_SEARCH_DEPTH = 1.5f;
    /** Step of the anchor search. */
    static final float ANCHOR_SEARCH_STEP = 0.1f;

    /** A running errand: the member seeks here and holds on arrival. */
    private static final class Seek {
        final UUID member;
        final float l, y, d;
        final int holdSteps;
        long touchedAt = -1;

        Seek(UUID member, float l, float y, float d, int holdSteps) {
            this.member = member;
            this.l = l;
            this.y = y;
            this.d = d;
            this.holdSteps = holdSteps;
        }
    }

    private FishSchoolSim(BlockPos origin, FishSpec spec, long seed, WaterDomain domain,
                          Tunables tunables) {
        this.engine = new FlockEngine(tunables);
        this.origin = origin;
        this.spec = spec;
        this.seed = seed;
        this.body = WaterDomain.BodyBox.of(spec.locomotion(), spec.length());
        this.domain = domain;
    }

    /** Build a school from a recipe, or null when the water yields no domain. */
    public static @Nullable FishSchoolSim create(Setup setup) {
        WaterDomain.BodyBox body = WaterDomain.BodyBox.of(setup.spec().locomotion(), setup.spec().length());
        WaterDomain domain = buildDomain(setup.origin(), setup.columns(), body);
        if (domain == null) return null;
        FishSchoolSim sim = new FishSchoolSim(setup.origin(), setup.spec(), setup.seed(), domain,
                setup.shape().tunables());
        for (Placement p : setup.members()) sim.order.add(p.member());
        sim.engine.rebuild(sim.specs(), setup.seed(), 0f, ROTATION_JITTER, domain);
        for (int i = 0; i < setup.members().size(); i++) {
            Placement p = setup.members().get(i);
            sim.place(i, p.l(), p.y(), p.d());
        }
        if (setup.spec().locomotion() == Locomotion.ANCHORED) {
            sim.engine.setWatcher(true, WATCHER_AWAY, 0f, WATCHER_AWAY);
        }
        return sim;
    }

    /**
     * Place one fish: benthic and anchored fish on the floor, swimmers at the point or, failing
     * that, the nearest body fit.
     */
    private void place(int i, float l, float y, float d) {
        Locomotion locomotion = spec.locomotion();
        if (locomotion == Locomotion.BENTHIC || locomotion == Locomotion.ANCHORED) {
            float floor = domain.floor().heightAt(l, d);
            if (Float.isFinite(floor)) engine.placeFish(i, l, floor, d);
            return;
        }
        float[] fit = nearestFit(l, y, d);
        if (fit != null) engine.placeFish(i, fit[0], fit[1], fit[2]);
        else engine.placeFish(i, l, y, d);
    }

    /** Nearest body fit: straight down or up first, then the closest point on a lateral lattice. */
    private float @Nullable [] nearestFit(float l, float y, float d) {
        // The exact point is tried first, then vertical offsets in steps of 0.1 up to 3, each time
        // down before up.
        if (bodyFits(l, y, d)) return new float[] {l, y, d};
        for (float dy = FIT_STEP_VERTICAL; dy <= FIT_REACH_VERTICAL; dy += FIT_STEP_VERTICAL) {
            if (bodyFits(l, y - dy, d)) return new float[] {l, y - dy, d};
            if (bodyFits(l, y + dy, d)) return new float[] {l, y + dy, d};
        }
        float[] best = null;
        float bestD2 = Float.MAX_VALUE;
        // The lattice search keeps the smallest squared offset that fits; equal distances keep the
        // first found in loop order.
        for (float dl = -FIT_REACH_SIDEWAYS; dl <= FIT_REACH_SIDEWAYS; dl += FIT_STEP_SIDEWAYS) {
            for (float dd = -FIT_REACH_SIDEWAYS; dd <= FIT_REACH_SIDEWAYS; dd += FIT_STEP_SIDEWAYS) {
                for (float dy = -FIT_REACH_VERTICAL; dy <= FIT_REACH_VERTICAL; dy += FIT_STEP_VERTICAL) {
                    float d2 = dl * dl + dd * dd + dy * dy;
                    if (d2 < bestD2 && bodyFits(l + dl, y + dy, d + dd)) {
                        bestD2 = d2;
                        best = new float[] {l + dl, y + dy, d + dd};
                    }
                }
            }
        }
        return best;
    }

    /**
     * The placement gate: whether a school of this species would build here, pass the engine's
     * species gate, and find room for its body.
     */
    public static boolean hosts(BlockPos origin, List<WaterDomain.Column> columns, FishSpec spec, VisitShape shape) {
        // A throwaway sim with no members and seed 0 is built only to test the gate.
        FishSchoolSim sim = create(new Setup(origin, columns, spec, 0L, List.of(), shape));
        return sim != null && sim.hostsSpecies() && sim.roomForBody(columns);
    }

    /** Benthic and anchored fish always have room; others need at least one body fit in the columns. */
    private boolean roomForBody(List<WaterDomain.Column> columns) {
        Locomotion locomotion = spec.locomotion();
        if (locomotion == Locomotion.BENTHIC || locomotion == Locomotion.ANCHORED) return true;
        for (WaterDomain.Column column : columns) {
            // The +0.5 places the test at the centre of the column's block, in the origin-relative
            // frame.
            float l = column.worldX() - origin.getX() + 0.5f;
            float d = column.worldZ() - origin.getZ() + 0.5f;
            float[] spans = column.spans();
            // Spans are read as pairs of lower and upper heights; a trailing odd value is ignored.
            for (int k = 0; k + 1 < spans.length; k += 2) {
                for (float y = spans[k]; y <= spans[k + 1]; y += ANCHOR_SEARCH_STEP) {
                    // Spans are absolute heights; test in the origin-relative frame.
                    if (bodyFits(l, y - origin.getY(), d)) return true;
                }
            }
        }
        return false;
    }

    public boolean hostsSpecies() {
        return engine.passesGate(spec.locomotion(), spec.length());
    }

    /** The water domain, with the body's headroom above. */
    private static @Nullable WaterDomain buildDomain(BlockPos origin, List<WaterDomain.Column> columns,
                                                     WaterDomain.BodyBox body) {
        return WaterDomain.build(columns, origin.getX(), origin.getY(), origin.getZ(), body.above(), null);
    }

    private FishSpec[] specs() {
        FishSpec[] specs = new FishSpec[order.size()];
        for (int i = 0; i < specs.length; i++) {
            // Even indices get true for the third FishSpec field and odd ones false, so the
            // pattern follows position and changes when members are removed.
            specs[i] = new FishSpec(spec.length(), spec.locomotion(), (i & 1) == 0, spec.species(), spec.shelterUse());
        }
        return specs;
    }

    public static FishSpec spec(float length, Locomotion locomotion, ShelterUse shelterUse) {
        return new FishSpec(length, locomotion, false, 0, shelterUse);
    }

    public BlockPos origin() { return origin; }

    public FishSpec spec() { return spec; }

    public WaterDomain.BodyBox body() { return body; }

    public FlockEngine engine() { return engine; }

    public WaterDomain domain() { return domain; }

    public long steps() { return steps; }

    public List<UUID> members() { return List.copyOf(order); }

    public int indexOf(UUID member) { return order.indexOf(member); }

    /** Step locomotion and anchored behaviour in tandem. */
    public void step(@Nullable Consumer<Event> events) {
        engine.step();
        steps++;
        pruneRecentSurfaceCrossings();
        // Trigger events are drained after the engine step and the step counter bump, so an
        // arrival started this step can start a jump stamped with the new step.
        engine.drainTriggerEvents(e -> {
            if (e.key() instanceof UUID id) {
                Goal goal = goals.get(id);
                // Only a trigger start marks arrival; the matching end event is still passed on to
                // the caller below.
                if (goal != null && e.start()) arriveAtGoal(goal);
                if (events != null) events.accept(new Event(id, e.start()));
            }
        });
        // Jumps are finished before goals advance, so a goal whose jump landed this step is
        // already removed and not retired a second time as inactive.
        if (!surfaceJumps.isEmpty()) finishSurfaceJumps();
        if (!goals.isEmpty()) advanceGoals();
        if (!seeks.isEmpty()) advanceSeeks(events);
    }

    /** Start the jump of a goal whose member arrived, or mark the goal failed when no arc fits. */
    private void arriveAtGoal(Goal goal) {
        int i = order.indexOf(goal.member);
        // A goal arrives once: a repeated start event, a departed member or a jump already running
        // leaves it unchanged.
        if (goal.arrived || i < 0 || surfaceJumps.containsKey(goal.member)) return;
        goal.arrived = true;
        JumpPhase jump = fitJump(i, goal);
        if (jump != null) surfaceJumps.put(goal.member, jump);
        else goal.failed = true;
    }

    /** Whether the fish is near the goal, close under the surface, and swimming toward it. */
    private boolean readyToCommit(int i, Goal goal) {
        float headL = goal.l - engine.posL()[i];
        float headD = goal.d - engine.posD()[i];
        float distance = (float) Math.sqrt(headL * headL + headD * headD);
        float surfaceY = domain.surfaceAt(engine.posL()[i], engine.posD()[i]);
        // Commit needs the fish within 1.2 horizontally of the goal and at most 1 below a finite
        // surface.
        if (distance > SurfaceJumpArc.COMMIT_DISTANCE || !Float.isFinite(surfaceY)
                || surfaceY - engine.posY()[i] > SurfaceJumpArc.COMMIT_DEPTH) return false;
        // Within 0.15 the direction to the goal is too short to compare, so alignment is not
        // checked.
        if (distance < 0.15f) return true;
        float velL = engine.velL()[i], velD = engine.velD()[i];
        float forward = (float) Math.sqrt(velL * velL + velD * velD);
        // Cosine between horizontal velocity and the direction to the goal; for example velocity
        // (1, 0) with the goal at (1, 1) gives about 0.71, which passes the 0.5 threshold.
        return forward > 1.0e-4f
                && (velL * headL + velD * headD) / (forward * distance) >= COMMIT_ALIGNMENT;
    }

    /**
     * Fit a surface jump arc for fish {@code i} exiting at the given point: the first arc in grid
     * order within {@code maxTicks} that stays in the water and whose presentation fits. Null when
     * none fits.
     */
    private @Nullable JumpPhase fitJump(int i, Goal goal) {
        return fitJump(i, goal.height, goal.durationTicks, goal.l, goal.y, goal.d, goal.headingL, goal.headingD,
                goal.playbackProfile);
    }

    private @Nullable JumpPhase fitJump(int i, float height, int maxTicks, float exitL, float exitY, float exitD,
            float headingL, float headingD) {
        return fitJump(i, height, maxTicks, exitL, exitY, exitD, headingL, headingD,
                SurfaceJumpPlaybackProfile.NORMAL);
    }

    private @Nullable JumpPhase fitJump(int i, float height, int maxTicks, float exitL, float exitY, float exitD,
            float headingL, float headingD, SurfaceJumpPlaybackProfile profile) {
        float surfaceY = domain.surfaceAt(exitL, exitD);
        if (!Float.isFinite(surfaceY)) return null;
        float dt = engine.tunables().dt();
        float startL = engine.posL()[i], startY = engine.posY()[i], startD = engine.posD()[i];
        // Velocities are scaled by dt into per-tick displacement, the unit the arc is built in.
        float startVL = engine.velL()[i] * dt, startVY = engine.velY()[i] * dt, startVD = engine.velD()[i] * dt;
        double rise = surfaceY - exitY;
        double apex = SurfaceJumpArc.apexFor(height, rise, engine.lengths[i], MAX_SURFACE_JUMP_HEIGHT);
        // Loop nesting sets the search order: full apex first, then each reach, then each run-in,
        // so the tallest, longest arc that fits wins.
        for (double apexScale : ARC_APEX_SCALES) {
            for (double reach : ARC_REACHES) {
                for (double runIn : ARC_RUN_INS) {
                    SurfaceJumpArc arc = SurfaceJumpArc.of(startL, startY, startD, startVL, startVY, startVD,
                            exitL, surfaceY, exitD, headingL, headingD, apex * apexScale,
                            reach * profile.reachScale(), runIn);
                    // Arcs longer than the requested duration are skipped before the more costly
                    // water test.
                    if (arc.durationTicks() > maxTicks) continue;
                    if (arcFits(arc, surfaceY)) {
                        JumpPhase phase = new JumpPhase(steps, arc, profile);
                        // An arc may fit the water but still be dropped when its profile stretches
                        // the presentation past the cap.
                        if (phase.presentationDurationTicks <= MAX_SURFACE_JUMP_PRESENTATION_TICKS) return phase;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Whether an arc re-enters at about the exit surface height and every non-airborne sample,
     * clamped under the surface, stays in the water.
     */
    private boolean arcFits(SurfaceJumpArc arc, float surfaceY) {
        double[] entry = arc.crossing(true);
        float entrySurfaceY = domain.surfaceAt((float) entry[0], (float) entry[1]);
        // Landing must be over water whose surface is within 0.35 of the exit surface; a NaN or
        // infinite surface means dry ground or outside the domain.
        if (!Float.isFinite(entrySurfaceY)
                || Math.abs(entrySurfaceY - surfaceY) > ARC_SURFACE_TOLERANCE) return false;
        int ticks = (int) Math.ceil(arc.durationTicks());
        // Samples between exit and entry are airborne and skipped.
        double flightFrom = arc.exitTick(), flightTo = arc.entryTick();
        for (int t = 0; t <= ticks; t++) {
            // Integer ticks strictly inside the airborne span are skipped; the exit and entry
            // ticks themselves are still tested.
            if (t > flightFrom && t < flightTo) continue;
            arc.sample(t, arcScratch);
            // Submerged samples are capped just under the surface margin, so a pose grazing the
            // surface counts as in water, not above it.
            float cap = (float) Math.min(arcScratch[1], surfaceY - domain.topMargin() - 0.01f);
            if (!domain.contains((float) arcScratch[0], cap, (float) arcScratch[2])) return false;
        }
        return true;
    }

    /**
     * Advance every jump; when an uncancelled jump ends, relocate the fish to the landing point with
     * the arc's end velocity and close the member's goal.
     */
    private void finishSurfaceJumps() {
        Iterator<Map.Entry<UUID, JumpPhase>> it = surfaceJumps.entrySet().iterator();
        List<UUID> landed = null;
        while (it.hasNext()) {
            Map.Entry<UUID, JumpPhase> jump = it.next();
            JumpPhase phase = jump.getValue();
            phase.advance(steps, jump.getKey(), recentSurfaceCrossings);
            // A jump stays in the map through its whole presentation or its cancel fold, so
            // rendering can still sample it after the arc ends.
            if (steps < phase.endStep()) continue;
            it.remove();
            // A cancelled jump has already folded back to the live pose, so the fish keeps its
            // engine position and is not relocated.
            if (phase.cancelStep >= 0) continue;
            int i = order.indexOf(jump.getKey());
            if (i < 0) continue;
            double[] endPose = phase.arc.sample(phase.arc.durationTicks(), arcScratch);
            float l = (float) endPose[0];
            float y = (float) endPose[1];
            float d = (float) endPose[2];
            // When the landing point is outside the domain, the fish is not moved, but its goal is
            // still closed below.
            if (domain.contains(l, y, d)) {
                // The arc's end speed is per tick; dividing by dt gives engine velocity, and the
                // vertical velocity is set to zero.
                float speed = (float) phase.arc.endSpeed() / engine.tunables().dt();
                engine.relocate(i, l, y, d,
                        speed * (float) phase.arc.headingL(),
                        0f,
                        speed * (float) phase.arc.headingD(),
                        (float) phase.arc.headingYaw());
            }
            if (landed == null) landed = new ArrayList<>();
            landed.add(jump.getKey());
        }
        if (landed == null) return;
        boolean ended = false;
        for (UUID id : landed) {
            UUID goal = goalOf(id);
            if (goal == null) continue;
            goals.remove(goal);
            anchors.remove(goal);
            lastCompletedGoal = goal;
            ended = true;
        }
        // Shelters are rebuilt once, after all landed goals are removed, not once per goal.
        if (ended) domain.rebuildShelters(List.copyOf(anchors.values()));
    }

    /** Drop crossings older than the retention window. */
    private void pruneRecentSurfaceCrossings() {
        // A crossing stays while its age is at most the retention window; with a window of 4, a
        // crossing at step 10 is dropped at step 15.
        recentSurfaceCrossings.removeIf(crossing ->
                steps - crossing.presentationStep() > SURFACE_JUMP_CROSSING_RETENTION_STEPS);
    }

    /**
     * Commit jumps for goals whose members are ready, and retire goals that failed or whose errand
     * is no longer active.
     */
    private void advanceGoals() {
        Iterator<Map.Entry<UUID, Goal>> it = goals.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Goal> entry = it.next();
            Goal goal = entry.getValue();
            // Jump commit is tried only before arrival; failed goals fall through to removal on
            // this same pass.
            if (!goal.arrived && !goal.failed) {
                int i = order.indexOf(goal.member);
                if (i >= 0 && !surfaceJumps.containsKey(goal.member)
                        && readyToCommit(i, goal)) {
                    JumpPhase phase = fitJump(i, goal);
                    if (phase != null) {
                        surfaceJumps.put(goal.member, phase);
                        goal.arrived = true;
                    }
                }
            }
            // A goal also ends when the engine no longer has its fish on the anchor, for example
            // after the hold runs out or the fish was taken off it.
            if (goal.failed || !errandActive(entry.getKey())) {
                it.remove();
                anchors.remove(entry.getKey());
                // Rebuilt at once, so the later goals of this pass look up their own shelter.
                domain.rebuildShelters(List.copyOf(anchors.values()));
                cancelSurfaceJump(goal.member);
            }
        }
    }

    /** Touch the hold when the crawl or drift shape lands within reach; free them when the hold runs out. */
    private void advanceSeeks(@Nullable Consumer<Event> events) {
        boolean changed = false;
        Iterator<Map.Entry<UUID, Seek>> it = seeks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Seek> e = it.next();
            Seek seek = e.getValue();
            int i = order.indexOf(seek.member);
            if (i < 0) {
                // The member left the school.
                it.remove();
                changed = true;
                continue;
            }
            if (seek.touchedAt < 0) {
                if (arrived(i, seek)) {
                    seek.touchedAt = steps;
                    if (events != null) events.accept(new Event(e.getKey(), true));
                }
            } else if (steps - seek.touchedAt >= seek.holdSteps) {
                it.remove();
                changed = true;
                if (events != null) events.accept(new Event(e.getKey(), false));
            }
        }
        // Engine seeks are re-mirrored only when the errand set changed, so that indices stay in
        // errand order.
        if (changed) syncSeeks();
    }

    /** Whether the member is close enough to its errand point; anchored fish go by their shape drive. */
    private boolean arrived(int i, Seek seek) {
        float dl = engine.posL()[i] - seek.l;
        float dy = engine.posY()[i] - seek.y;
        float dd = engine.posD()[i] - seek.d;
        return switch (spec.locomotion()) {
            case BENTHIC -> dl * dl + dd * dd <= CRAWL_ARRIVED * CRAWL_ARRIVED;
            case DRIFT -> dl * dl + dy * dy + dd * dd <= DRIFT_ARRIVED * DRIFT_ARRIVED;
            case ANCHORED -> engine.shapeDrive(i) <= EEL_EMERGED;
            default -> false;
        };
    }

    /** Mirror the crawl and drift errands into the engine's seeks, in errand order. */
    private void syncSeeks() {
        engine.clearSeeks();
        // The engine seeks are cleared for every locomotion, but only crawl and drift errands are
        // mirrored back into it.
        if (spec.locomotion() != Locomotion.BENTHIC && spec.locomotion() != Locomotion.DRIFT) return;
        float speed = spec.locomotion() == Locomotion.BENTHIC ? CRAWL_SEEK_SPEED : DRIFT_SEEK_SPEED;
        for (Seek seek : seeks.values()) {
            int i = order.indexOf(seek.member);
            if (i >= 0) engine.seek(i, seek.l, seek.y, seek.d, speed);
        }
    }

    /** Apply one input; false when it was rejected. */
    public boolean apply(Input job) {
        return switch (job) {
            case Leave m -> leave(m.member());
            case Rejoin m -> rejoin(m);
            case Approach a -> approach(a);
            case Withdraw w -> withdraw(w.anchor());
            case Water w -> water(w.columns());
            case SurfaceJump s -> surfaceJump(s);
            case SurfaceGoal s -> surfaceGoal(s);
            case Watcher w -> {
                // The far watcher is still enabled, but parked at a huge horizontal distance, so
                // it stays active and never counts as near.
                if (w.near()) engine.setWatcher(true, w.l(), w.y(), w.d());
                else engine.setWatcher(true, WATCHER_AWAY, 0f, WATCHER_AWAY);
                yield true;
            }
        };
    }

    /** Launch a surface jump along the member's body-yaw heading. */
    private boolean surfaceJump(SurfaceJump job) {
        // Requests for non-members, members already jumping, durations outside 1..80 ticks,
        // heights outside (0, 2], NaN heights or a null profile are rejected with no state change.
        if (!order.contains(job.member()) || surfaceJumps.containsKey(job.member())
                || job.durationTicks() < 1 || job.durationTicks() > MAX_SURFACE_JUMP_TICKS
                || !Float.isFinite(job.height()) || job.height() <= 0 || job.height() > MAX_SURFACE_JUMP_HEIGHT
                || job.playbackProfile() == null) return false;
        int i = order.indexOf(job.member());
        float[] heading = yawHeading(i);
        // A direct jump exits half a block ahead along the body heading, at the fish's current
        // height.
        float exitL = engine.posL()[i] + heading[0] * DIRECT_JUMP_LEAD;
        float exitD = engine.posD()[i] + heading[1] * DIRECT_JUMP_LEAD;
        JumpPhase phase = fitJump(i, job.height(), job.durationTicks(), exitL, engine.posY()[i], exitD,
                heading[0], heading[1], job.playbackProfile());
        if (phase == null) return false;
        surfaceJumps.put(job.member(), phase);
        return true;
    }

    /**
     * Unit horizontal direction from the member to (l, d), or its body-yaw heading when too close;
     * null when it is not a member.
     */
    public float @Nullable [] goalHeading(UUID member, float l, float d) {
        int i = order.indexOf(member);
        if (i < 0) return null;
        float dl = l - engine.posL()[i];
        float dd = d - engine.posD()[i];
        float run = (float) Math.sqrt(dl * dl + dd * dd);
        if (run < GOAL_HEADING_MIN_RUN) return yawHeading(i);
        return new float[] {dl / run, dd / run};
    }

    private float[] yawHeading(int i) {
        double yaw = StrictMath.toRadians(engine.yawDeg[i]);
        // L grows with cos(yaw) and D with -sin(yaw); yawDeg below measures its angle from the
        // velocity with atan2(L, D) instead, so the two conventions differ.
        return new float[] {(float) StrictMath.cos(yaw), (float) -StrictMath.sin(yaw)};
    }

    /** Park a nose anchor at the goal and send the member to it; the jump commits on approach. */
    private boolean surfaceGoal(SurfaceGoal job) {
        int i = order.indexOf(job.member());
        if (i < 0 || spec.locomotion() != Locomotion.FREE_SWIM
                || surfaceJumps.containsKey(job.member())
                || anchors.containsKey(job.goal()) || seeks.containsKey(job.goal())
                || goalOf(job.member()) != null
                || job.durationTicks() < 1 || job.durationTicks() > MAX_SURFACE_JUMP_TICKS
                || !Float.isFinite(job.height()) || job.height() <= 0 || job.height() > MAX_SURFACE_JUMP_HEIGHT
                || job.playbackProfile() == null
                || !Float.isFinite(job.l()) || !Float.isFinite(job.y()) || !Float.isFinite(job.d())) {
            return false;
        }
        float[] heading = goalHeading(job.member(), job.l(), job.d());
        // Non-normal profiles may stretch presentation, so their anchor holds for the full
        // presentation cap, not just the requested ticks.
        int presentationHoldTicks = job.playbackProfile() == SurfaceJumpPlaybackProfile.NORMAL
                ? job.durationTicks() : MAX_SURFACE_JUMP_PRESENTATION_TICKS;
        // Ticks become seconds at 20 per second; for example 40 + 4 slack gives 2.2 seconds.
        float holdSeconds = (presentationHoldTicks + GOAL_HOLD_SLACK_TICKS) / 20f;
        anchors.put(job.goal(), Shelter.noseAnchor(job.l(), job.y(), job.d(),
                heading[0], heading[1], holdSeconds, job.goal()));
        // Shelters must be rebuilt before sendToTrigger, since the trigger index comes from the
        // new anchor's insertion position.
        domain.rebuildShelters(List.copyOf(anchors.values()));
        // When the engine refuses the fish, the anchor is removed and shelters are rebuilt, so
        // nothing is left half-added.
        if (!engine.sendToTrigger(anchorIndex(job.goal()), i, GOAL_SPEED_SCALE)) {
            anchors.remove(job.goal());
            domain.rebuildShelters(List.copyOf(anchors.values()));
            return false;
        }
        goals.put(job.goal(), new Goal(job.member(), job.l(), job.y(), job.d(), job.durationTicks(),
                job.height(), job.playbackProfile(), heading[0], heading[1]));
        return true;
    }

    /** The goal owned by this member, or null. */
    private @Nullable UUID goalOf(UUID member) {
        for (Map.Entry<UUID, Goal> goal : goals.entrySet()) {
            if (goal.getValue().member.equals(member)) return goal.getKey();
        }
        return null;
    }

    public boolean goalActive(UUID goal) {
        return goals.containsKey(goal);
    }

    public boolean hasGoal(UUID member) {
        return goalOf(member) != null;
    }

    /** End the member's goal, if any; false when it had none. */
    private boolean endGoalOf(UUID member) {
        UUID goal = goalOf(member);
        if (goal == null) return false;
        goals.remove(goal);
        anchors.remove(goal);
        domain.rebuildShelters(List.copyOf(anchors.values()));
        // The jump is folded back, not dropped, so the rendered pose eases back over
        // JUMP_CANCEL_TICKS.
        cancelSurfaceJump(member);
        return true;
    }

    /** Render-only vertical offset of the member's jump pose, or 0 without a jump. */
    public float surfaceJumpOffset(UUID member, float partialTick) {
        float[] pose = new float[7];
        return surfaceJumpPose(member, partialTick, pose) ? pose[1] : 0f;
    }

    /**
     * Fill {@code out} with the render-space offset from the live pose to the jump arc, followed by
     * the rest of the arc sample, all folded by cancellation. This method never advances the jump.
     */
    public boolean surfaceJumpPose(UUID member, float partialTick, float[] out) {
        JumpPhase phase = surfaceJumps.get(member);
        int i = order.indexOf(member);
        if (phase == null || i < 0) return false;
        // Rendering lags one step: at partialTick 0 the render time is the previous step, which
        // matches how sampleAt interpolates from previousSourceTime.
        double renderTime = steps - 1.0 + partialTick;
        double[] arc = phase.sampleAt(partialTick, new double[7]);
        float fold = (float) phase.fold(renderTime);
        float[] live = new float[3];
        engine.localAt(i, partialTick, live);
        float[] render = new float[3];
        // The offset from the live pose is scaled by the cancel fold, so it shrinks to zero over
        // the fold and the fish blends back to its engine position.
        engine.toRender(((float) arc[0] - live[0]) * fold, ((float) arc[1] - live[1]) * fold,
                ((float) arc[2] - live[2]) * fold, render);
        out[0] = render[0];
        out[1] = render[1];
        out[2] = render[2];
        out[3] = (float) arc[3] * fold;
        out[4] = (float) arc[4];
        out[5] = (float) arc[5] * fold;
        out[6] = (float) arc[6];
        return true;
    }

    /** The member's retained crossings with presentation step in {@code (after, through]}. */
    public void surfaceJumpCrossings(UUID member, long after, long through,
            Consumer<SurfaceJumpCrossing> crossingSink) {
        if (order.indexOf(member) < 0 || through <= after) return;
        for (SurfaceJumpCrossing crossing : recentSurfaceCrossings) {
            if (crossing.member().equals(member) && crossing.presentationStep() > after
                    && crossing.presentationStep() <= through) crossingSink.accept(crossing);
        }
    }

    /** The playback clock of the member's current jump, or null. */
    public @Nullable SurfaceJumpClock surfaceJumpClock(UUID member) {
        JumpPhase phase = surfaceJumps.get(member);
        if (phase == null) return null;
        // The apex is the midpoint between exit and entry, not a searched maximum, so it is
        // deterministic.
        double apex = phase.arc.exitTick() + (phase.arc.entryTick() - phase.arc.exitTick()) * 0.5;
        return new SurfaceJumpClock(phase.profile, phase.previousSourceTime, phase.sourceTime,
                phase.playbackRate, phase.arc.exitTick(), apex, phase.arc.entryTick(),
                phase.arc.durationTicks(), phase.startStep, phase.presentationDurationTicks,
                phase.cancelStep >= 0);
    }

    /** Sample the member's jump arc at one source time. */
    public boolean surfaceJumpArcSample(UUID member, double sourceTime, double[] out) {
        JumpPhase phase = surfaceJumps.get(member);
        if (phase == null) return false;
        phase.arc.sample(sourceTime, out);
        return true;
    }

    /** Whether the goal's member has arrived and its jump was attempted. */
    public boolean goalStarted(UUID id) {
        Goal goal = goals.get(id);
        return goal != null && goal.arrived;
    }

    /** Whether this is the most recently completed goal. */
    public boolean goalCompleted(UUID goal) {
        return goal.equals(lastCompletedGoal);
    }

    public boolean hasSurfaceJump(UUID member) {
        return surfaceJumps.containsKey(member);
    }

    private boolean leave(UUID member) {
        int gone = order.indexOf(member);
        if (gone < 0) return false;
        endGoalOf(member);
        surfaceJumps.remove(member);
        // Carry maps each new index to its old index, leaving out the member who left, so the
        // engine keeps the state of the remaining fish.
        int[] carry = new int[order.size() - 1];
        int j = 0;
        for (int i = 0; i < order.size(); i++) {
            if (i != gone) carry[j++] = i;
        }
        order.remove(gone);
        // order must already hold the reduced list here, because specs() sizes its array from it.
        engine.rebuildPreserving(specs(), carry, seed, 0f, ROTATION_JITTER, domain);
        seeks.values().removeIf(seek -> seek.member.equals(member));
        syncSeeks();
        return true;
    }

    private boolean rejoin(Rejoin m) {
        if (order.contains(m.member())) return false;
        int[] carry = new int[order.size() + 1];
        for (int i = 0; i < order.size(); i++) carry[i] = i;
        // An entry of -1 marks the newly added slot, which has no earlier state; place() then sets
        // its position.
        carry[order.size()] = -1;
        order.add(m.member());
        engine.rebuildPreserving(specs(), carry, seed, 0f, ROTATION_JITTER, domain);
        place(order.size() - 1, m.l(), m.y(), m.d());
        syncSeeks();
        return true;
    }

    /** Send a free swimmer to a nose anchor, or queue the crawl or drift seek for other locomotions. */
    private boolean approach(Approach job) {
        int i = order.indexOf(job.member());
        if (i < 0 || anchors.containsKey(job.anchor()) || seeks.containsKey(job.anchor())) return false;
        // Non-free swimmers get a seek record instead of a nose anchor; the anchor id then lives
        // only in seeks.
        if (spec.locomotion() != Locomotion.FREE_SWIM) {
            // One errand per member.
            for (Seek seek : seeks.values()) if (seek.member.equals(job.member())) return false;
            // The hold is at least one step; for example 0.5 seconds becomes 10 steps.
            int hold = Math.max(1, Math.round(job.holdSeconds() * 20f));
            seeks.put(job.anchor(), new Seek(job.member(), job.l(), job.y(), job.d(), hold));
            syncSeeks();
            cancelSurfaceJump(job.member());
            return true;
        }
        // A new approach replaces any surface goal the member had, so a member never holds both.
        endGoalOf(job.member());
        float dl = job.l() - engine.posL()[i];
        float dd = job.d() - engine.posD()[i];
        anchors.put(job.anchor(),
                Shelter.noseAnchor(job.l(), job.y(), job.d(), dl, dd, job.holdSeconds(), job.anchor()));
        domain.rebuildShelters(List.copyOf(anchors.values()));
        if (!engine.sendToTrigger(anchorIndex(job.anchor()), i, job.speedScale())) {
            // The engine did not take the fish: undo the anchor.
            anchors.remove(job.anchor());
            domain.rebuildShelters(List.copyOf(anchors.values()));
            return false;
        }
        cancelSurfaceJump(job.member());
        return true;
    }

    private boolean withdraw(UUID anchor) {
        Goal goal = goals.get(anchor);
        // Withdrawing a goal's anchor ends the whole goal, including its jump.
        if (goal != null) return endGoalOf(goal.member);
        if (seeks.remove(anchor) != null) {
            syncSeeks();
            return true;
        }
        if (anchors.remove(anchor) == null) return false;
        domain.rebuildShelters(List.copyOf(anchors.values()));
        return true;
    }

    /** Swap in a domain built from the new columns, keeping anchors and members; cancels all jumps. */
    private boolean water(List<WaterDomain.Column> columns) {
        WaterDomain next = buildDomain(origin, columns, body);
        if (next == null) return false;
        // Shelters are copied into the new domain before it replaces the old one, so anchor
        // trigger indices stay the same.
        next.rebuildShelters(List.copyOf(anchors.values()));
        domain = next;
        cancelAllSurfaceJumps();
        // Every member keeps its index, so the engine keeps all fish state while switching to the
        // new domain.
        int[] carry = new int[order.size()];
        for (int i = 0; i < carry.length; i++) carry[i] = i;
        engine.rebuildPreserving(specs(), carry, seed, 0f, ROTATION_JITTER, domain);
        syncSeeks();
        return true;
    }

    /** Steps a cancelled jump takes to fold back into the live pose. */
    private static final int JUMP_CANCEL_TICKS = 4;

    /** Start folding the member's jump back into its live pose, once. */
    private void cancelSurfaceJump(UUID member) {
        JumpPhase phase = surfaceJumps.get(member);
        if (phase != null && phase.cancelStep < 0) phase.cancelStep = steps;
    }

    private void cancelAllSurfaceJumps() {
        for (UUID member : List.copyOf(surfaceJumps.keySet())) cancelSurfaceJump(member);
    }

    /** The trigger index of an anchor: its position in insertion order, or -1. */
    private int anchorIndex(UUID anchor) {
        // Trigger indices depend on LinkedHashMap insertion order; removing an anchor shifts the
        // index of every anchor added after it.
        int i = 0;
        for (var key : anchors.keySet()) {
            if (key.equals(anchor)) return i;
            i++;
        }
        return -1;
    }

    /** Whether the anchor's errand is still running. */
    public boolean errandActive(UUID anchor) {
        if (seeks.containsKey(anchor)) return true;
        int triggerIndex = anchorIndex(anchor);
        return triggerIndex >= 0 && engine.triggerFish(triggerIndex) >= 0;
    }

    /** The member running the anchor's errand, or null. */
    public @Nullable UUID errandMember(UUID anchor) {
        Seek seek = seeks.get(anchor);
        if (seek != null) return seek.member;
        int triggerIndex = anchorIndex(anchor);
        if (triggerIndex < 0) return null;
        int fish = engine.triggerFish(triggerIndex);
        // The range check guards against a trigger index the engine holds that no longer matches a
        // member in the current order.
        return fish < 0 || fish >= order.size() ? null : order.get(fish);
    }

    /** Is an anchor of either kind parked here under this id. */
    public boolean hasAnchor(UUID anchor) {
        return anchors.containsKey(anchor) || seeks.containsKey(anchor);
    }

    /** The anchor's position whatever its kind, or null. */
    public float @Nullable [] anchorAt(UUID anchor) {
        Seek seek = seeks.get(anchor);
        if (seek != null) return new float[] {seek.l, seek.y, seek.d};
        Shelter shelter = anchors.get(anchor);
        if (shelter == null) return null;
        Shelter.Mouth face = shelter.mouths().get(0);
        return new float[] {face.centerL(), face.centerY(), face.centerD()};
    }

    /**
     * The first point at or below (l, y, d), within {@link #ANCHOR_SEARCH_DEPTH}, with water just
     * above and below it; a point shortly above the surface snaps down to the surface first. Null
     * when none is found.
     */
    public float @Nullable [] anchorPoint(float l, float y, float d) {
        float surfaceY = domain.surfaceAt(l, d);
        // Only a point less than the search depth above the surface snaps down to it; a point below
        // the surface is searched from where it is.
        if (y > surfaceY && y - surfaceY <= ANCHOR_SEARCH_DEPTH) y = surfaceY;
        float clear = 0.05f;
        for (float down = 0f; down <= ANCHOR_SEARCH_DEPTH; down += ANCHOR_SEARCH_STEP) {
            float cy = y - down;
            // The three samples at +0.05, 0 and -0.05 require water on both sides, which keeps the
            // point off the surface and off the floor.
            if (domain.contains(l, cy + clear, d) && domain.contains(l, cy, d)
                    && domain.contains(l, cy - clear, d)) {
                return new float[] {l, cy, d};
            }
        }
        return null;
    }

    /**
     * Where this member would go for a goal at (l, y, d), or null when it cannot. Benthic fish go to
     * the floor under it when the column is at most {@link #BOTTOM_BITE_DEPTH} deep; anchored fish
     * stay put and accept only goals within {@link #EEL_REACH} of themselves; others use
     * {@link #anchorPoint}.
     */
    public float @Nullable [] goalFor(UUID member, float l, float y, float d) {
        int i = order.indexOf(member);
        if (i < 0) return null;
        return switch (spec.locomotion()) {
            case BENTHIC -> {
                float floor = domain.floor().heightAt(l, d);
                // Depth is measured from the lower of the asked height and the surface; for
                // example a floor at 2 under a surface at 10 gives depth 8, which is within 12.
                float top = Math.min(y, domain.surfaceAt(l, d));
                // The floor is accepted only with water 0.2 above it, so the fish has room over
                // the spot.
                yield Float.isFinite(floor) && top - floor <= BOTTOM_BITE_DEPTH && domain.contains(l, floor + 0.2f, d)
                        ? new float[] {l, floor, d} : null;
            }
            case ANCHORED -> {
                float dl = engine.posL()[i] - l;
                float dd = engine.posD()[i] - d;
                // An anchored fish answers with its own position, and only when the goal is within
                // reach and the fish has emerged.
                yield dl * dl + dd * dd <= EEL_REACH * EEL_REACH
                        && engine.shapeDrive(i) <= EEL_EMERGED
                        ? new float[] {engine.posL()[i], engine.posY()[i], engine.posD()[i]} : null;
            }
            default -> anchorPoint(l, y, d);
        };
    }

    /** Travel direction from the horizontal velocity, in degrees. */
    public float yawDeg(int i) {
        return (float) Math.toDegrees(StrictMath.atan2(engine.velL()[i], engine.velD()[i]));
    }

    /** Checksum over members, positions, jumps and goals. */
    public int checksum() {
        // Hashing follows the member order and the goal insertion order, so two sims agree only
        // when both orders also match.
        int h = order.size();
        for (int i = 0; i < order.size(); i++) {
            UUID member = order.get(i);
            h = 31 * h + member.hashCode();
            h = 31 * h + Float.floatToIntBits(engine.posL()[i]);
            h = 31 * h + Float.floatToIntBits(engine.posY()[i]);
            h = 31 * h + Float.floatToIntBits(engine.posD()[i]);
            JumpPhase jump = surfaceJumps.get(member);
            h = 31 * h + (jump == null ? 0 : jump.fingerprint());
        }
        for (Map.Entry<UUID, Goal> entry : goals.entrySet()) {
            Goal goal = entry.getValue();
            h = 31 * h + entry.getKey().hashCode();
            h = 31 * h + goal.member.hashCode();
            h = 31 * h + (goal.arrived ? 1 : 0);
            // The goal hash includes the arrived flag but not failed; a failed goal only lasts
            // until the next advanceGoals.
            h = 31 * h + goal.playbackProfile.ordinal();
        }
        return h;
    }

    /** Whether the school's body box fits at this position. */
    public boolean bodyFits(float l, float y, float d) {
        return domain.bodyFits(l, y, d, body);
    }
}
