package grill24.fishtastic.client.ambient;

import com.mojang.blaze3d.vertex.PoseStack;

import grill24.FishtasticRegistries;
import grill24.fishsim.ambient.WaterDiscovery;
import grill24.fishsim.core.FishSpec;
import grill24.fishsim.core.FlockEngine;
import grill24.fishsim.core.Locomotion;
import grill24.fishsim.core.Tunables;
import grill24.fishsim.domain.WaterDomain;
import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.client.renderer.FishVisuals;
import grill24.fishtastic.client.renderer.GroupFishDraw;
import grill24.fishtastic.client.renderer.GroupFishPose;
import grill24.fishtastic.data.FishAnimationConfig;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.ecology.AmbientFluid;
import grill24.fishtastic.ecology.AmbientRoster;
import grill24.fishtastic.ecology.EcologyClient;
import grill24.fishtastic.ecology.NaturalPool;
import grill24.fishtastic.school.VisitShape;
import grill24.fishtastic.server.FishingPoolResolver;
import grill24.fishtastic.util.ItemSizeHelper;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3fc;

/**
 * Client-side ambient fish simulation: discovers water patches around the
 * player, keeps one flock per patch in step with the deterministic roster,
 * and draws the members depth-sorted through GroupFishDraw.
 */
public final class AmbientFishRuntime {

    /** Profile-absent species draw at a generic small-fish scale. */
    public static final float DEFAULT_SIZE_CM = 30.0f;
    public static final int MAX_DOMAINS = 4;
    public static final int MAX_INDIVIDUALS = 288;
    /** A patch below this many columns is not a home. */
    public static final int MIN_PATCH_COLUMNS = 4;
    /** Maintenance schedule; growth may rebuild faster (GROWTH_REBUILD_TICKS). */
    public static final int REBUILD_INTERVAL_TICKS = 20;
    /** Minimum spacing between rebuilds while a patch keeps growing. */
    public static final int GROWTH_REBUILD_TICKS = 5;
    /** A revived patch refills for at most this long, then settles whatever it holds. */
    public static final int REFILL_TIMEOUT_TICKS = 200;
    /** Lower bound on membership changes per tick. */
    public static final int MIN_MEMBERSHIP_CHANGES_PER_TICK = 2;
    /**
     * The per-tick change budget is the individual cap divided by this, but never below
     * MIN_MEMBERSHIP_CHANGES_PER_TICK. Example: a cap of 288 gives 36 changes a tick, while a cap
     * of 8 gives 2.
     */
    public static final int MEMBERSHIP_CAP_DIVISOR = 8;
    /** Default retire fade length in ticks. */
    public static final int FADE_TICKS = 24;
    /** Failed spawn attempts wait this long before the group is tried again. */
    public static final int OMISSION_RETRY_TICKS = 20;
    /** Fade-in length for members spawned outside the arrival window. */
    public static final int SPAWN_FADE_TICKS = 30;
    /** A spawn this close to the camera and in view is never popped. */
    public static final float NEAR_VIEW_SPAWN_DISTANCE = 12.0f;
    /** Max ticks a near-view spawn waits before appearing anyway (coverage over purity). */
    public static final int MAX_SPAWN_DEFER_TICKS = 60;
    /** Max ticks a parent's members may take to reach the successor domain. */
    public static final int MERGE_TIMEOUT_TICKS = 100;
    /** Retry delay for a spawn deferred near the camera. */
    private static final int DEFER_RETRY_TICKS = 5;
    /** Slack past the home-chunk square an individual may roam before retiring. */
    public static final float LEASH_MARGIN = 8.0f;
    /** Interval between memo prunes. */
    private static final int PRUNE_INTERVAL_TICKS = 200;

    /**
     * Retirement reasons stored in Member.retireReason. EXCLUDED, EXPIRED, LEASH and DISPLACED
     * fade over 40 ticks and the others over FADE_TICKS. Only DOMAIN_LOST is undone when a patch
     * revives.
     */
    public static final int REASON_OPEN_FACE = 0;
    public static final int REASON_INVALID = 1;
    public static final int REASON_DOMAIN_LOST = 2;
    public static final int REASON_EXCLUDED = 3;
    public static final int REASON_EXPIRED = 4;
    public static final int REASON_LEASH = 5;
    /** Slots needed by a forming group displaced an established, off-screen group. */
    public static final int REASON_DISPLACED = 6;
    /** Extra distance a displaced group's home must lie beyond the newcomer's home. */
    public static final float DISPLACE_HYSTERESIS = 4.0f;
    /** Degrees of slack added to the in-view test. */
    public static final float VIEW_MARGIN_DEGREES = 15.0f;

    /**
     * Coverage status of one planned fish in rosterSnapshot. The order of the checks there decides
     * which status wins when several apply.
     */
    public enum Status {
        ALIVE, HIDDEN_DENSITY, NO_DOMAIN, PENDING, UNPLACEABLE, NO_SPECIES
    }

    /**
     * One spawned fish. Its position lives in its domain's engine at engineIndex, and reseed keeps
     * that index equal to the member's slot in DomainState.members.
     */
    static final class Member {
        final AmbientRoster.Lifespan lifespan;
        final long id;
        final long groupId;
        final String species;
        final FishSpec spec;
        final WaterDomain.BodyBox body;
        final ItemStack stack;
        final FishAnimationConfig anim;
        final long bornTick;
        /** Lifespan length in ticks from spawn to departure. */
        final int lifetimeTicks;
        /** Spawned inside the arrival window; fades in over ARRIVAL_FADE_TICKS. */
        final boolean arriving;
        /** Render state reused across draws. */
        final ItemStackRenderState state = new ItemStackRenderState();
        /** Pose frozen when retirement begins, so it lingers while it fades. */
        Matrix4f retirementPose;
        /**
         * Set to -1 before an engine rebuild to mark a member with no earlier engine slot to carry
         * over.
         */
        int engineIndex = -1;
        /** Tick retirement began, or Long.MIN_VALUE while active. */
        long retireTick = Long.MIN_VALUE;
        int retireReason = -1;
        int fadeTicks = FADE_TICKS;
        float fade = 1.0f;

        Member(AmbientRoster.Lifespan lifespan, long groupId, String species, FishSpec spec,
               WaterDomain.BodyBox body, ItemStack stack, FishAnimationConfig anim, long bornTick,
               boolean arriving) {
            this.lifespan = lifespan;
            this.id = lifespan.fishId();
            this.groupId = groupId;
            this.species = species;
            this.spec = spec;
            this.body = body;
            this.stack = stack;
            this.anim = anim;
            this.bornTick = bornTick;
            // Clamped to the range [1, Integer.MAX_VALUE]. The floor keeps the later division safe
            // when departure is at or before birth, and the ceiling keeps the long-to-int cast
            // from wrapping.
            this.lifetimeTicks = (int) Math.max(1L,
                    Math.min(Integer.MAX_VALUE, lifespan.departureTick() - bornTick));
            this.arriving = arriving;
            // A new member always starts invisible; updateFades raises it toward 1 as it ages.
            this.fade = 0.0f;
        }

        /**
         * Long.MIN_VALUE is the "not retiring" sentinel, so a real tick can never be mistaken for
         * it.
         */
        boolean retiring() { return this.retireTick != Long.MIN_VALUE; }
    }

    /** Cached draw state for one species: stack, spec, body, animation, cruise and shape. */
    private record SpeciesVisual(String species, Identifier id,
                                 ItemStack stack, FishSpec spec, WaterDomain.BodyBox body,
                                 FishAnimationConfig anim,
                                 FishProfile.CruiseTier cruise,
                                 VisitShape shape) {
    }

    /** One patch's swarm. */
    static final class DomainState {
        /**
         * Fixed when the state is created and used as the map key. A later patch copy replaces
         * `patch` but never changes this key.
         */
        final long patchKey;
        final FlockEngine engine = new FlockEngine(Tunables.OPEN_WATER);
        /** Slot i holds engine fish i. */
        final List<Member> members = new ArrayList<>();
        /**
         * Replaced by the latest live copy on every sync, so the column count follows discovery.
         */
        WaterDiscovery.Patch patch;
        /** The engine's frame: the patch origin when the state was created, kept while fish swim in it. */
        final int originX, originY, originZ;
        WaterDomain domain;
        /**
         * These -1 and Long.MIN_VALUE values mean "never built". A Long.MIN_VALUE builtTick marks
         * the domain stale right away, and revive resets it to force a rebuild.
         */
        int builtColumns = -1;
        long builtTick = Long.MIN_VALUE;
        /** Duration of the last build attempt in nanoseconds. */
        long buildNanos;
        boolean dying;
        /** Set on revival; suppresses rebuilds until the patch regrows or the timeout passes. */
        boolean refilling;
        long refillSince;
        /** Upward tolerance for the domain build; grown by the largest planned body. */
        float topMargin;
        /**
         * NaN never compares equal to topMargin, so the first pass always sees the margin as
         * changed.
         */
        float builtTopMargin = Float.NaN;
        /** Discovery patch version captured at the last build. */
        long builtVersion = Long.MIN_VALUE;
        int builtPx, builtPy, builtPz;
        /** Non-zero while this parent forwards its members into `mergedInto`. */
        long mergedInto, mergedAt;
        /** Water volume summed at the last build. */
        double waterVolume;

        /**
         * The patch must not be null, because its key is read here.
         */
        DomainState(WaterDiscovery.Patch patch) {
            this.patch = patch;
            this.patchKey = patch.key();
            this.originX = patch.originX();
            this.originY = patch.originY();
            this.originZ = patch.originZ();
        }

        int originX() { return originX; }
        int originY() { return originY; }
        int originZ() { return originZ; }
    }

    /** Observable counters. */
    public static final class Stats {
        public int domains;
        public int individuals;
        public int active;
        public int retiring;
        public long spawns;
        public long omissions;
        /**
         * Only the domains, individuals, active and retiring counts are reset by clear(); every
         * other counter and peak keeps growing across sessions.
         */
        public long retireOpenFace, retireInvalid, retireDomainLost, retireExcluded, retireExpired;
        public long domainsLost;
        /** Patches that vanished and came back. */
        public long revivals;
        public long buildRejections;
        public long unhostable;
        public long retirements;
        public long rebuilds;
        /** Domain builds attempted, timed with System.nanoTime. */
        public long domainBuilds;
        public double peakBuildMillis;
        public double totalBuildMillis;
        public int peakDiscoveryCells, peakDiscoveryColumns;
        public long discoveryCells, discoveryColumns, unloadedScans, truncatedColumns;
        public long columnsChanged, columnsEvicted, patchMerges, revalidationsDeferred;
        /**
         * These start at MAX_VALUE so the first finite sample replaces them. They are updated only
         * while invariant stats are on.
         */
        public double minSurfaceClearance = Double.MAX_VALUE;
        public double minBedClearance = Double.MAX_VALUE;
        public double minOpenFaceDistance = Double.MAX_VALUE;
        public long outsideWater;
        public long rebuildInvalidatedCenters;
        public long spawnFitChecks, spawnFitFailures;
        /** Individual body containment failures anywhere on the sampled domain grid. */
        public long bodyFitsFailures;
        public long steps;
        public long worldReads;
        public long ticks;
        public double totalTickMillis;
        public double peakTickMillis;
        public long renderFrames;
        public double totalSubmitMillis;
        public double peakSubmitMillis;
        /** Roster coverage counts from the last roster and spawn passes. */
        public int rosterPresent, rosterDrawn, rosterHiddenDensity, rosterNoDomain, rosterPending;
        /** Species samples drawn (memo misses). */
        public long speciesDraws;
        /** Groups for which no placement was found. */
        public long unplaceable;
        /** Group members that could not be placed with their group. */
        public long groupMembersDropped;
        /** Group-formation passes held until capacity freed up. */
        public long groupsHeldAtCap;
        public long retireStraggler;
        public long retireLeash;
        public long retireDisplaced;
        public long chunkScans;
        public long discoveryNanos;
        public long merges, mergeTransfers, mergeFallbacks;
        /** Allocated bytes per tick and per section, tracked only while invariant stats are on. */
        public long allocBytes;
        /**
         * Has one entry per allocMark section, 0 through 6, in tick order.
         */
        public final long[] allocBySection = new long[7];
        public long deferrals;
        public long deferralsExpired;

        public double meanBuildMillis() {
            // Returns 0 before any build, which avoids dividing by zero.
            return this.domainBuilds == 0L ? 0.0 : this.totalBuildMillis / this.domainBuilds;
        }
    }

    final WaterDiscovery discovery = new WaterDiscovery();
    private final AmbientWaterSource source = new AmbientWaterSource();
    /**
     * Uses insertion order, so domain iteration, and with it the rebuild tie-break and the
     * domain-open order, stays stable from tick to tick.
     */
    final Map<Long, DomainState> domains = new LinkedHashMap<>();
    final Stats stats = new Stats();
    /** Random source handed to pose application. */
    private final Random poseRandom = new Random(7L);
    private final Map<String, SpeciesVisual> visuals = new LinkedHashMap<>();
    /**
     * Remembers species that failed once, so visualFor does not rebuild and reject them on every
     * call. It is cleared only by clear().
     */
    private final Set<String> unrepresentable = new LinkedHashSet<>();

    /** Per-chunk water scans the roster draws against. */
    final AmbientChunkField field = new AmbientChunkField();
    /** Roster seed for the current dimension. */
    private long seed;
    private boolean seeded;
    private AmbientFluid fluid = AmbientFluid.WATER;
    private long lastPrune = Long.MIN_VALUE;

    /** Per-fish species draw memo. */
    private final Map<Long, String> speciesById = new HashMap<>();
    /** Species samplers for the current dimension, keyed by environment. */
    private final Map<FishingPoolResolver.EnvironmentContext, VisualSampler> samplers = new HashMap<>();
    /** Placement retry schedule: when a group next deserves a spawn pass. */
    private final Map<Long, Long> retryAfter = new HashMap<>();
    /** Domain-merge routing: loser patch key -> winner patch key (newest 64). */
    final Map<Long, Long> mergeHistory = new LinkedHashMap<>();
    /** When each group's spawn was first deferred near the camera. */
    private final Map<Long, Long> deferredSince = new HashMap<>();

    public record RosterFish(long id, int chunkX, int chunkZ, int slot, String species,
                             double phase, long arrivalTick, long departureTick,
                             int homeX, int homeZ, long patchKey, Status status) {
    }

    final List<RosterFish> roster = new ArrayList<>();

    private final List<Member> scratchMembers = new ArrayList<>();
    private float[] depthScratch = new float[0];
    private int[] orderScratch = new int[0];

    private ClientLevel level;
    long lastTick = Long.MIN_VALUE;
    boolean armed;
    /** Budget envelope; retuned via {@link #configure}. */
    AmbientBudget budget = AmbientBudget.forDensity(100);
    /** Fish submissions made this frame. */
    int worldSubmitsThisFrame;

    /**
     * Starts with the density-100 budget.
     */
    public boolean start(ClientLevel level) {
        return start(level, AmbientBudget.forDensity(100));
    }

    /** Begin the ambient sim on a level, clearing any previous state. */
    public boolean start(ClientLevel level, AmbientBudget budget) {
        // Clears all state before taking the new level, so nothing from an earlier level or
        // dimension carries over.
        if (level == null) return false;
        clear();
        this.level = level;
        this.source.setLevel(level);
        this.fluid = source.fluid();
        this.field.reset(this.fluid);
        configure(budget);
        // Set last, so configure() above still runs in full even when the budget equals the
        // current one.
        armed = true;
        return true;
    }

    /** Current budget envelope (the settings screen reads it to init the crank). */
    public AmbientBudget budget() {
        return this.budget;
    }

    /** In-session retune; a no-op while armed with an equal budget. Radius and
     *  per-tick scan limits go to {@link WaterDiscovery#configure}. */
    public void configure(AmbientBudget budget) {
        // The armed check makes start() always push the budget into discovery, even when the
        // budget equals the old one.
        if (this.budget.equals(budget) && this.armed) {
            return;
        }
        this.budget = budget;
        this.discovery.configure(budget.radius(), 8, 16, budget.columnsPerTick(), budget.cellsPerTick());
        // The column cap covers the whole discovery square around the player.
        int side = 2 * (budget.radius() + 8) + 1;
        this.discovery.setMaxColumns(Math.max(4096, side * side));
    }

    public void clear() {
        this.patchDistances = Map.of();
        this.armed = false;
        this.domains.clear();
        this.discovery.reset();
        this.source.setLevel(null);
        this.source.resetCounters();
        this.level = null;
        this.lastTick = Long.MIN_VALUE;
        this.worldSubmitsThisFrame = 0;
        this.visuals.clear();
        this.unrepresentable.clear();
        this.field.reset(AmbientFluid.WATER);
        this.speciesById.clear();
        this.samplers.clear();
        this.retryAfter.clear();
        this.deferredSince.clear();
        this.mergeHistory.clear();
        this.roster.clear();
        this.lastPrune = Long.MIN_VALUE;
        this.seeded = false;
        this.scratchMembers.clear();
        this.depthScratch = new float[0];
        this.orderScratch = new int[0];
        // Only the live gauges are zeroed here; the cumulative counters survive a restart.
        this.stats.domains = this.stats.individuals = this.stats.active = this.stats.retiring = 0;
    }

    public boolean armed() {
        return this.armed;
    }

    public Stats stats() {
        return this.stats;
    }

    private final AmbientDiagnostics diagnostics = new AmbientDiagnostics(this);

    public AmbientDiagnostics diagnostics() {
        return this.diagnostics;
    }

    public WaterDiscovery discovery() {
        return this.discovery;
    }

    public AmbientWaterSource waterSource() {
        return this.source;
    }

    public int submitsThisFrame() {
        return this.worldSubmitsThisFrame;
    }

    /** Why the last spawn pass let nothing appear ("spawned ..." when it did). */
    public String lastSpawnSkip() {
        return this.lastSpawnSkip;
    }

    /** The scan cache behind the roster. */
    public AmbientChunkField chunkField() {
        return this.field;
    }

    public int domainCount() {
        return this.domains.size();
    }

    public long steps() {
        return this.stats.steps;
    }

    /** Whether tick is set and lies less than window ticks before now. */
    static boolean recent(long tick, long now, long window) {
        // A tick of Long.MIN_VALUE means never, and never counts as not recent. Example: a tick of
        // 95 with now at 100 and a window of 5 gives 5 < 5, which is false.
        return tick != Long.MIN_VALUE && now - tick < window;
    }

    /**
     * Always returns 0, so callers can report the verdict and return a spawn count of nothing in
     * one step.
     */
    private int spawnSkip(String why) {
        this.lastSpawnSkip = why;
        return 0;
    }

    /** Last spawn-pass verdict, for the debug panel. */
    String lastSpawnSkip = "not-ticked";

    /** Build the static draw description for one species id; null when the
     *  item is missing or its descriptor and animation disagree on locomotion. */
    @Nullable
    private SpeciesVisual visualFor(Identifier id, ClientLevel level) {
        String species = id.toString();
        SpeciesVisual cached = this.visuals.get(species);
        // A hit in either cache returns at once, so each species resolves from the registry only
        // once per session.
        if (cached != null) return cached;
        if (this.unrepresentable.contains(species)) return null;
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // Items the registry cannot resolve count as unrepresentable for the rest of the session.
        if (item == null || item == Items.AIR) {
            this.unrepresentable.add(species);
            return null;
        }
        ItemStack stack = new ItemStack(item);
        // The size must be set before descriptor() and resolve() read the stack, so the spec
        // length follows the profile mean.
        ItemSizeHelper.setSize(stack, ambientSizeCm(item, level, DEFAULT_SIZE_CM));
        FishSpec spec = FishVisuals.descriptor(stack, level, false);
        FishAnimationConfig anim = FishVisuals.resolve(stack, level).animation();
        if (spec.locomotion() != FishVisuals.locomotionOf(anim)) {
            this.unrepresentable.add(species);
            return null; // descriptor and animation must agree on locomotion
        }
        // The body comes from the spec's locomotion and length, and the visit shape falls back to
        // SOLITARY when there is no profile.
        SpeciesVisual visual = new SpeciesVisual(species, id, stack, spec,
                bodyFor(spec.locomotion(), spec.length()), anim,
                FishVisuals.cruiseTierOf(stack, level),
                AmbientGroups.shapeFor(shapeOf(id, level), spec.locomotion()));
        this.visuals.put(species, visual);
        return visual;
    }

    private static VisitShape shapeOf(Identifier id,
                                                                Level level) {
        // A species with no profile entry is drawn as SOLITARY.
        return level.registryAccess()
                .lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY)
                .getOptional(ResourceKey.create(
                        FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY, id))
                .map(FishProfile::visitShape)
                .orElse(VisitShape.SOLITARY);
    }

    /** Profile mean size for the item when a profile exists, else the fallback. */
    private static float ambientSizeCm(Item item, ClientLevel level,
                                       float fallback) {
        Optional<ResourceKey<Item>> key =
                BuiltInRegistries.ITEM.getResourceKey(item);
        // An item with no registry key cannot name a profile, so it gets the fallback size.
        if (key.isEmpty()) return fallback;
        ResourceKey<FishProfile> profileKey =
                ResourceKey.create(
                        FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY, key.get().identifier());
        return level.registryAccess()
                .lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY)
                .getOptional(profileKey)
                .map(profile -> profile.size().mean())
                .orElse(fallback);
    }

    /** Ambient body standoffs by locomotion. */
    public static WaterDomain.BodyBox bodyFor(Locomotion loco, float length) {
        // The body standoffs come only from locomotion and length, so two species with the same
        // values share the same box.
        return WaterDomain.BodyBox.of(loco, length);
    }

    /** Client tick: gates, discovery trickle, domain reconciliation. */
    public void tick(Minecraft mc) {
        if (!this.armed) return;
        ClientLevel lvl = mc.level;
        // When the world goes away everything is torn down and armed drops to false, so later
        // ticks stay idle until start() runs again.
        if (lvl == null) { clear(); return; }
        // A level change restarts the sim on the new level with the current budget.
        if (lvl != this.level) start(lvl, this.budget);
        if (mc.isPaused() || !lvl.tickRateManager().runsNormally()) return;
        long time = lvl.getGameTime();
        // Guards against running twice in the same game tick when the client tick outruns it.
        if (time == this.lastTick) return;
        this.lastTick = time;
        long tickStarted = System.nanoTime();
        // The allocation probe runs only with invariant stats on; otherwise the cursor stays 0 and
        // allocMark does nothing.
        long allocStarted = AmbientFishRuntime.invariantStats ? allocatedBytes() : 0L;
        this.allocCursor = allocStarted;
        this.lastSpawnSkip = "no-spawn";
        // No player means no sim step, but lastTick is already set, so this tick is not retried.
        if (mc.player == null) return;
        BlockPos p = mc.player.blockPosition();
        int px = p.getX(), py = p.getY(), pz = p.getZ();
        long discoveryStarted = System.nanoTime();
        this.discovery.tick(this.source, px, py, pz, time);
        this.stats.discoveryNanos += System.nanoTime() - discoveryStarted;
        // allocMark indices 0 to 6 bracket the phases in order and must match the length of
        // allocBySection.
        allocMark(0);
        // Order matters here. Domains must be synced before the roster reads them. Retirements are
        // marked and faded before finished members are removed. Spawns come after removals, so
        // freed slots and the change budget are known. Engines step before the leash check reads
        // their new positions.
        syncDomains(time, px, py, pz);
        allocMark(1);
        deriveRoster(lvl, time, px, py, pz);
        allocMark(2);
        // Returns 0 for now, but its return value stays in the change count that spawnRoster
        // checks.
        int changes = reconcileRoster(time, px, py, pz);
        retireAtFaces(time);
        updateFades(time);
        // Only removals count against the change budget; retirement marks cost nothing.
        changes += retireFinished(time);
        allocMark(3);
        spawnRoster(time, px, py, pz, changes);
        allocMark(4);
        stepEngines();
        allocMark(5);
        enforceLeash(time);
        dropDeadDomains(time);
        recordStats();
        allocMark(6);
        double millis = (System.nanoTime() - tickStarted) / 1.0e6;
        if (AmbientFishRuntime.invariantStats) {
            this.stats.allocBytes += allocatedBytes() - allocStarted;
        }
        this.stats.ticks++;
        this.stats.totalTickMillis += millis;
        this.stats.peakTickMillis = Math.max(this.stats.peakTickMillis, millis);
    }

    /** Derived spawn plan per tick: a lifespan + the world it drew against. */
    private record Plan(AmbientRoster.Lifespan lifespan, AmbientChunkField.Scan scan, int column,
                        String species, long patchKey, boolean drawn, long groupId, int member, int groupSize) {
        /**
         * The home block is the scan's block coordinate for the planned column.
         */
        int homeX() { return this.scan.blockX(this.column); }
        int homeZ() { return this.scan.blockZ(this.column); }
    }

    /** Scratch plan list, cleared per derive. */
    private final List<Plan> plans = new ArrayList<>();

    /** The whole roster: every chunk scan within the radius, density-independent.
     *  Fills the coverage counts and the spawn plans together. */
    private void deriveRoster(ClientLevel lvl, long time, int px, int py, int pz) {
        this.plans.clear();
        // Chained assignment resets all four coverage counts. rosterPending is reset later, in
        // spawnRoster.
        this.stats.rosterPresent = this.stats.rosterDrawn = this.stats.rosterHiddenDensity
                = this.stats.rosterNoDomain = 0;
        String dimension = lvl.dimension().identifier().toString();
        Long held = EcologyClient.seedFor(dimension);
        // A missing seed leaves plans empty, so reconcileRoster retires every member and
        // spawnRoster does nothing.
        this.seeded = held != null;
        if (!this.seeded) {
            return; // no seed for this dimension: empty roster
        }
        this.seed = held;
        // The scan box covers the discovery radius in chunks, plus one.
        int radius = Math.max(1, (this.discovery.radius() + 15) / 16 + CHUNK_MARGIN);
        this.field.refresh(lvl, px >> 4, pz >> 4, radius, time);
        this.stats.chunkScans = this.field.scansDone();
        int density = this.budget.density();
        for (AmbientChunkField.Scan scan : this.field.all()) {
            // The field may hold scans outside the current box, for example after the player has
            // moved; those are skipped.
            if (Math.abs(scan.chunkX() - (px >> 4)) > radius
                    || Math.abs(scan.chunkZ() - (pz >> 4)) > radius) {
                continue; // beyond the active radius
            }
            int allowance = AmbientRoster.slotCount(scan.usableCells(), AmbientFishRuntime.ROSTER);
            int slots = AmbientGroups.groupSlots(allowance);
            // Chunks with no group slots or no water columns add no plans and no coverage.
            if (slots == 0 || scan.columnCount() == 0) continue;
            for (AmbientRoster.Lifespan group : AmbientRoster.present(this.seed, scan.chunkX(),
                    scan.chunkZ(), slots, time, AmbientFishRuntime.ROSTER)) {
                long groupId = group.fishId();
                int column = AmbientRoster.homeColumn(groupId, scan.columnCount());
                String species = speciesFor(lvl, group, scan, column);
                long patchKey = this.discovery.patchKeyAt(scan.blockX(column), scan.blockZ(column));
                // Density hides whole groups, because the draw is keyed by group id and not by
                // member.
                boolean drawn = AmbientRoster.drawn(groupId, density);
                SpeciesVisual visual = species == null ? null : this.visuals.get(species);
                // Group size from the species' visit shape and the chunk allowance.
                int size = visual == null ? 1
                        : AmbientGroups.size(groupId, visual.shape(), allowance);
                for (int i = 0; i < size; i++) {
                    // Members share the home column and timing, so only the
                    // id differs; index 0 is the group's own lifespan.
                    AmbientRoster.Lifespan lifespan = i == 0 ? group
                            : new AmbientRoster.Lifespan(AmbientGroups.memberId(groupId, i),
                                    group.chunkX(), group.chunkZ(), group.slot(), group.index(),
                                    group.arrivalTick(), group.departureTick());
                    this.plans.add(new Plan(lifespan, scan, column, species, patchKey,
                            drawn, groupId, i, size));
                }
                this.stats.rosterPresent += size;
                // Hidden groups are still planned, so rosterSnapshot can report them, but they
                // never count as drawn or spawnable.
                if (!drawn) { this.stats.rosterHiddenDensity += size; continue; }
                this.stats.rosterDrawn += size;
                DomainState st = patchKey == 0L ? null : this.domains.get(patchKey);
                // Counted as having no domain when there is no patch, the patch has no domain
                // state, the domain is dying, or no species was drawn.
                if (st == null || st.dying || species == null) {
                    this.stats.rosterNoDomain += size;
                } else {
                    // The largest planned body raises this domain's top margin.
                    if (visual != null && visual.body().above() > st.topMargin) {
                        st.topMargin = visual.body().above();
                    }
                }
            }
        }
        // Pruning needs a filled plan list, so it never runs on the pass that starts the clock.
        if (this.lastPrune == Long.MIN_VALUE || time - this.lastPrune >= PRUNE_INTERVAL_TICKS) {
            // The first pass only starts the prune clock.
            if (this.lastPrune != Long.MIN_VALUE) pruneMemos();
            this.lastPrune = time;
        }
    }

    /** Drop species, retry and deferral memo entries for fish and groups no
     *  longer planned; samplers are dropped wholesale past 256 environments. */
    private void pruneMemos() {
        // Both fish ids and group ids are kept, since retryAfter and deferredSince are keyed by
        // group and speciesById by fish.
        Set<Long> alive = new HashSet<>(this.plans.size() * 2);
        for (Plan plan : this.plans) {
            alive.add(plan.lifespan().fishId());
            alive.add(plan.groupId());
        }
        this.speciesById.keySet().retainAll(alive);
        this.retryAfter.keySet().retainAll(alive);
        this.deferredSince.keySet().retainAll(alive);
        // Samplers cannot be pruned by use, so once there are more than 256 environments the whole
        // set is dropped and rebuilt on demand.
        if (this.samplers.size() > 256) {
            this.samplers.clear();
        }
    }

    /** The species roll for a lifespan: memoized per id, sampled from one
     *  prepared sampler per environment. Null when no species is available. */
    @Nullable
    private String speciesFor(ClientLevel lvl, AmbientRoster.Lifespan lifespan,
                              AmbientChunkField.Scan scan, int column) {
        String cached = this.speciesById.get(lifespan.fishId());
        // The empty-string memo turns back into null, so a species miss is never resampled.
        if (cached != null) return cached.isEmpty() ? null : cached;
        BlockPos cell = new BlockPos(
                scan.blockX(column), scan.topY()[column], scan.blockZ(column));
        // Converts the arrival game tick onto the overworld clock, so time-of-day conditions match
        // the day clock and not the game time.
        long clockOffset = lvl.getOverworldClockTime() - lvl.getGameTime();
        var env = NaturalPool.ambientEnvironment(
                lvl.getBiome(cell), lifespan.arrivalTick() + clockOffset,
                FishProfile.WeatherCondition.fromLevel(lvl, cell),
                cell.getY(), lvl.getSeaLevel());
        VisualSampler sampler = this.samplers.get(env);
        if (sampler == null) {
            Registry<FishProfile> profiles =
                    lvl.registryAccess().lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY);
            FishingPoolResolver.SpeciesContext pool =
                    NaturalPool.resolve(
                            lvl.registryAccess().lookupOrThrow(Registries.ITEM),
                            profiles, env);
            // The weight of each species is divided across its expected group size, through
            // meanMembers, so large schools do not take over the fish count.
            sampler = VisualSampler.build(
                    NaturalPool.ambientCandidates(profiles, pool),
                    id -> visualFor(id, lvl) != null,
                    id -> {
                        SpeciesVisual draw = visualFor(id, lvl);
                        return draw == null ? 1.0
                                : AmbientGroups.meanMembers(draw.shape());
                    });
            this.samplers.put(env, sampler);
        }
        // The draw is keyed by the fish id, so the same fish always rolls the same species from
        // the same sampler.
        String species = sampler.sampleAt(AmbientRoster.speciesUnit(lifespan.fishId()));
        this.stats.speciesDraws++;
        this.speciesById.put(lifespan.fishId(), species == null ? "" : species);
        return species;
    }

    /** Retire members that are no longer drawn in the roster. */
    private int reconcileRoster(long time, int px, int py, int pz) {
        if (!this.seeded) {
            // No seed: every member retires.
            for (DomainState st : this.domains.values()) {
                // A retire that is already in progress is kept, because beginRetire does nothing
                // for a member that is already retiring.
                for (Member m : st.members) beginRetire(st, m, REASON_EXCLUDED, time);
            }
            return 0;
        }
        Set<Long> wanted = new HashSet<>(this.plans.size() * 2);
        for (Plan plan : this.plans) {
            if (plan.drawn()) wanted.add(plan.lifespan().fishId());
        }
        for (DomainState st : this.domains.values()) {
            for (Member m : st.members) {
                if (m.retiring() || wanted.contains(m.id)) continue;
                // Whether the lifespan has ended decides if the reason is EXPIRED rather than
                // EXCLUDED. That choice only changes the counter, since both fade over 40 ticks.
                beginRetire(st, m, m.lifespan.departureTick() <= time
                        ? REASON_EXPIRED : REASON_EXCLUDED, time);
            }
        }
        return 0;
    }

    private void syncDomains(long time, int px, int py, int pz) {
        // Merge notices first, so domains of absorbed patches forward their members.
        noteMerges(time);
        List<WaterDiscovery.Patch> live = new ArrayList<>();
        for (WaterDiscovery.Patch p : this.discovery.livePatches()) {
            // Patches smaller than MIN_PATCH_COLUMNS never count as live, so their domains die.
            if (p.columns() >= MIN_PATCH_COLUMNS) live.add(p);
        }
        // Patch selection by occupancy and distance: see AmbientPatchSelection.
        HashSet<Long> occupied = new HashSet<>();
        for (DomainState st : this.domains.values()) {
            // A forwarding domain marks its winner as occupied, so selection keeps the patch that
            // is receiving its members.
            if (st.mergedInto != 0L) occupied.add(st.mergedInto);
            else if (!st.dying && !st.members.isEmpty()) occupied.add(st.patchKey);
        }
        AmbientPatchSelection.Selection selection =
                AmbientPatchSelection.select(live,
                        this.discovery.nearestSquaredDistances(px, pz), occupied,
                        this.budget.domains(), this.budget.radius() * this.budget.radius());
        live = selection.patches();
        this.patchDistances = selection.distances();

        for (DomainState st : this.domains.values()) {
            if (st.mergedInto != 0L) {
                // Inside the timeout, a merged parent skips the liveness check, because its patch
                // key is normally already gone from discovery.
                if (time - st.mergedAt < MERGE_TIMEOUT_TICKS) continue;
                // The successor never took these members; handle them here again.
                this.stats.mergeFallbacks += st.members.size();
                // After the timeout the parent is treated as an ordinary domain again. Usually its
                // patch is no longer live, so it starts dying.
                st.mergedInto = 0L;
            }
            boolean stillLive = false;
            for (WaterDiscovery.Patch p : live) {
                if (p.key() != st.patchKey) continue;
                // A live patch brings a dying domain back; otherwise only the patch copy is
                // refreshed.
                if (st.dying) revive(st, p, time);
                else st.patch = p; // keep the latest patch copy
                stillLive = true;
                break;
            }
            if (!stillLive) beginDying(st, time);
        }
        // Forwarding parents do not use up a domain slot, so the winner and new patches can still
        // open.
        int slots = 0;
        for (DomainState st : this.domains.values()) {
            if (st.mergedInto == 0L) slots++;
        }
        // Open domains for new live patches up to the budget.
        for (WaterDiscovery.Patch p : live) {
            DomainState st = this.domains.get(p.key());
            if (st != null) continue;
            if (slots >= this.budget.domains()) break;
            this.domains.put(p.key(), new DomainState(p));
            slots++;
        }
        // Refill ends once the patch is whole again or has stalled out.
        for (DomainState st : this.domains.values()) {
            // The refill ends once columns are back to at least the last built count, with a
            // never-built -1 treated as 0, or after REFILL_TIMEOUT_TICKS.
            if (st.refilling
                    && (st.patch.columns() >= Math.max(0, st.builtColumns)
                    || time - st.refillSince >= REFILL_TIMEOUT_TICKS)) {
                st.refilling = false;
            }
        }
        // Rebuild at most one stale domain per tick, nearest first.
        DomainState dirtiest = null;
        int bestDistance = Integer.MAX_VALUE;
        for (DomainState st : this.domains.values()) {
            if (st.dying || st.refilling || st.mergedInto != 0L) continue;
            int distance = patchDistance(st.patch);
            boolean inputsMoved = st.builtVersion != this.discovery.patchVersion(st.patchKey)
                    || st.builtPx != px || st.builtPy != py || st.builtPz != pz;
            boolean grew = st.patch.columns() > st.builtColumns;
            // A domain is stale in any of these cases: it has never been built; its column count
            // changed, with growth rebuilt at most every GROWTH_REBUILD_TICKS while shrinking
            // rebuilds right away; its top margin moved; or discovery or the player moved and the
            // last build is older than REBUILD_INTERVAL_TICKS.
            boolean stale = st.builtTick == Long.MIN_VALUE
                    || (st.builtColumns != st.patch.columns()
                        && (!grew || !recent(st.builtTick, time, GROWTH_REBUILD_TICKS)))
                    || st.builtTopMargin != st.topMargin
                    || (inputsMoved && !recent(st.builtTick, time, REBUILD_INTERVAL_TICKS));
            // A strict less-than means the first domain in map order wins a tie. Patches missing
            // from the last selection have the MAX_VALUE distance and are rebuilt only if nothing
            // else is stale.
            if (stale && distance < bestDistance) { bestDistance = distance; dirtiest = st; }
        }
        // At most one build per tick keeps WaterDomain.build off the frame budget.
        if (dirtiest != null) rebuild(dirtiest, time, px, py, pz);
        // Runs after the rebuild, so a winner rebuilt on this tick can take its members at once.
        transferMerged(time);
    }

    /** Record discovery merges and route populated loser domains to the winner. */
    private void noteMerges(long time) {
        for (long[] merge : this.discovery.drainMerges()) {
            // Each merge record is a pair of loser key then winner key.
            long loser = merge[0], winner = merge[1];
            this.mergeHistory.put(loser, winner);
            // Evicts the oldest entry by insertion order, so the map holds the newest 64.
            if (this.mergeHistory.size() > 64) this.mergeHistory.remove(this.mergeHistory.keySet().iterator().next());
            // Routes chained merges. Example: if A already forwards into B and B now merges into
            // C, A forwards straight to C.
            for (DomainState st : this.domains.values()) if (st.mergedInto == loser) st.mergedInto = winner;
            DomainState st = this.domains.get(loser);
            // Only a populated, live, not-yet-forwarding loser forwards; empty losers just die
            // when their patch vanishes.
            if (st == null || st.dying || st.mergedInto != 0L || st.members.isEmpty()) continue;
            // Refilling is cleared so the loser does not wait on its own regrowth.
            st.mergedInto = winner; st.mergedAt = time; st.refilling = false;
            this.stats.merges++;
        }
    }

    /** Move members of merged domains that fit into the winner's domain,
     *  then let the source domain die. */
    private void transferMerged(long time) {
        for (DomainState from : this.domains.values()) {
            if (from.mergedInto == 0L) continue;
            DomainState to = this.domains.get(from.mergedInto);
            // Waits while the winner has no live built domain.
            if (to == null || to.dying || to.domain == null) continue;
            // Wait until the winner has been rebuilt since the merge.
            if (to.builtTick == Long.MIN_VALUE || to.builtTick < from.mergedAt) continue;
            if (from.domain == null) continue;
            // The offset between origins converts the loser's local coordinates into the winner's
            // frame.
            float dl = from.originX() - to.originX();
            float dy = from.originY() - to.originY();
            float dd = from.originZ() - to.originZ();
            List<Member> moving = new ArrayList<>();
            List<Integer> sources = new ArrayList<>();
            for (int i = 0; i < from.members.size(); i++) {
                Member m = from.members.get(i);
                if (m.retiring()) continue;
                float l = from.engine.posL()[i] + dl, y = from.engine.posY()[i] + dy, d = from.engine.posD()[i] + dd;
                // Members whose body would not fit in the winner stay behind and retire with the
                // dying parent.
                if (!to.domain.bodyFits(l, y, d, m.body)) continue;
                moving.add(m); sources.add(i);
            }
            if (!moving.isEmpty()) {
                int first = to.members.size();
                // A -1 engineIndex keeps rebuildPreserving from carrying over an unrelated winner
                // slot; adopt fills these slots from the source engine instead.
                for (Member m : moving) { m.engineIndex = -1; to.members.add(m); }
                reseed(to);
                for (int k = 0; k < moving.size(); k++) {
                    to.engine.adopt(first + k, moving.get(k).spec, from.engine,
                            sources.get(k), dl, dy, dd);
                }
                // Must come before reseed(from), so the parent engine is rebuilt without the
                // members that left.
                from.members.removeAll(moving);
                this.stats.mergeTransfers += moving.size();
            }
            // Forwarding ends after one attempt whatever was moved; beginDying then retires the
            // rest with DOMAIN_LOST.
            from.mergedInto = 0L; reseed(from);
            beginDying(from, time);
        }
    }

    private void beginDying(DomainState st, long time) {
        // Refilling is always cleared, even for a domain that is already dying.
        st.refilling = false;
        if (st.dying) return;
        st.dying = true;
        // Counts a loss only when members were present.
        if (!st.members.isEmpty()) this.stats.domainsLost++;
        for (Member m : st.members) beginRetire(st, m, REASON_DOMAIN_LOST, time);
    }

    /** The patch came back: restore members retired by the loss and start
     *  the refill window. */
    private void revive(DomainState st, WaterDiscovery.Patch patch, long time) {
        // Members keep their engine slots, so the old engine state resumes once the domain is
        // rebuilt.
        st.dying = false;
        st.patch = patch;
        st.builtTick = Long.MIN_VALUE; // rebuild on a later maintenance pass
        st.refilling = true;
        st.refillSince = time;
        this.stats.revivals++;
        for (Member m : st.members) {
            if (m.retireReason != REASON_DOMAIN_LOST) continue;
            // Resets each member to active at full opacity with no frozen pose, so it reappears at
            // once without fading in.
            m.retireTick = Long.MIN_VALUE;
            m.retireReason = -1;
            m.fade = 1f;
            m.retirementPose = null;
        }
    }

    /** Rebuild the patch's domain from its discovered columns, re-seed the
     *  engine and retire members the new domain cannot host. */
    private void rebuild(DomainState st, long time, int px, int py, int pz) {
        if (AmbientFishRuntime.invariantStats) this.diagnostics.rebuilding(st, time, px, py, pz);
        List<WaterDiscovery.Column> columns = this.discovery.columnsOf(st.patchKey);
        // The build inputs are recorded before any early exit, so a failed or empty build is not
        // retried on every tick.
        st.builtTick = time;
        st.builtColumns = st.patch.columns();
        st.builtTopMargin = st.topMargin;
        st.builtVersion = this.discovery.patchVersion(st.patchKey);
        st.builtPx = px; st.builtPy = py; st.builtPz = pz;
        // A patch with no columns cannot hold a domain.
        if (columns.isEmpty()) { beginDying(st, time); return; }

        // The scan band is measured around the player's current height; columns cut off at either
        // band edge are open there.
        int bandTop = py + this.discovery.yAbove();
        int bandBottom = py - this.discovery.yBelow();
        // Face order used here: 0 is -X, 1 is +X, 2 is the bottom, 3 is the top, 4 is -Z and 5 is
        // +Z.
        boolean[] faces = new boolean[6];
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        List<WaterDomain.Column> domainColumns = new ArrayList<>(columns.size());
        st.waterVolume = 0;
        for (WaterDiscovery.Column c : columns) {
            // Truncated columns that reach the scan band's bottom or top
            // open that face of the domain.
            boolean bottomOpen = c.water().truncated() && c.water().touchesBandBottom(bandBottom);
            boolean topOpen = c.water().truncated() && c.water().touchesBandTop(bandTop);
            if (bottomOpen) faces[2] = true;
            if (topOpen) faces[3] = true;
            // Only the topmost water span of each column is used.
            int span = c.water().spanCount() - 1;
            float lo = c.water().lo(span), hi = c.water().hi(span);
            // Example: a span from 60 to 70 is cut to 66 to 70 and marked open below.
            if (hi - lo > DISPLAY_DEPTH) {
                // Only the top four blocks of a deep column are used; the
                // cut-off part counts as open below.
                lo = hi - DISPLAY_DEPTH;
                bottomOpen = true;
                faces[2] = true;
            }
            domainColumns.add(new WaterDomain.Column(c.x(), c.z(), new float[]{lo, hi}, bottomOpen));
            // Each column's volume leaves out 0.25 of its height and is never negative. Example: a
            // span of 4 blocks adds 3.75.
            st.waterVolume += Math.max(0.0, hi - lo - 0.25);
            minX = Math.min(minX, c.x()); maxX = Math.max(maxX, c.x());
            minZ = Math.min(minZ, c.z()); maxZ = Math.max(maxZ, c.z());
        }
        // Columns reaching the discovery radius open the lateral faces.
        int radius = this.discovery.radius();
        // Columns that reach the discovery radius on a side may go on past what has been scanned,
        // so that side is open.
        if (maxX - px >= radius) faces[1] = true;
        if (px - minX >= radius) faces[0] = true;
        if (maxZ - pz >= radius) faces[5] = true;
        if (pz - minZ >= radius) faces[4] = true;
        long started = System.nanoTime();
        WaterDomain built = WaterDomain.build(domainColumns, st.originX(), st.originY(), st.originZ(),
                st.topMargin, faces);
        st.buildNanos = System.nanoTime() - started;
        this.stats.domainBuilds++;
        this.stats.totalBuildMillis += st.buildNanos / 1e6;
        this.stats.peakBuildMillis = Math.max(this.stats.peakBuildMillis, st.buildNanos / 1e6);
        // A null build keeps the old domain only when the grid is too large. Any other failure
        // starts the domain dying.
        if (built == null) {
            // An oversized grid is a rejection and keeps the old domain;
            // any other failure means the patch is gone.
            if (!WaterDomain.gridFits(domainColumns)) {
                this.stats.buildRejections++;
                return;
            }
            beginDying(st, time);
            return;
        }
        st.domain = built;

        // Reseeding onto the new domain keeps each member's slot through its engineIndex.
        reseed(st);
        this.stats.rebuilds++;
        for (int i = 0; i < st.members.size(); i++) {
            Member m = st.members.get(i);
            if (m.retiring()) continue;
            // A member the engine cannot hold in the new domain retires at once.
            if (!st.engine.residentFits(i, m.spec)) {
                this.stats.unhostable++;
                beginRetire(st, m, REASON_INVALID, time);
                continue;
            }
            // A center outside the new domain is only counted here; the fit check below decides
            // whether the member retires.
            if (!built.contains(st.engine.posL()[i], st.engine.posY()[i], st.engine.posD()[i])) {
                this.stats.rebuildInvalidatedCenters++;
                if (AmbientFishRuntime.invariantStats) {
                    Fishtastic.LOGGER.info("[ambient-invariant] rebuild invalidated id={} species={} columns={} refilling={} xyz={}/{}/{}",
                            m.id, m.species, st.builtColumns, st.refilling,
                            st.engine.posL()[i], st.engine.posY()[i], st.engine.posD()[i]);
                }
            }
            if (!built.bodyFits(st.engine.posL()[i], st.engine.posY()[i], st.engine.posD()[i], m.body)) {
                beginRetire(st, m, REASON_INVALID, time);
            }
        }
    }

    /** Rebuild the engine roster in member order (slot i <-> members.get(i)). */
    private void reseed(DomainState st) {
        // A domain that is not built yet keeps members without engine slots; spawnGroup and
        // transferMerged call this only after the domain exists.
        if (st.domain == null) return; // unbuilt: engine stays as it is
        int n = st.members.size();
        FishSpec[] specs = new FishSpec[n];
        int[] carry = new int[n];
        for (int i = 0; i < n; i++) {
            Member m = st.members.get(i);
            specs[i] = m.spec;
            carry[i] = m.engineIndex;
        }
        // carry[i] names the old engine slot for slot i, or -1 when there is none. Afterwards slot
        // i is members.get(i).
        st.engine.rebuildPreserving(specs, carry, st.patchKey, 0f,
                ROTATION_JITTER, st.domain);
        for (int i = 0; i < n; i++) st.members.get(i).engineIndex = i;
    }

    private void beginRetire(DomainState st, Member m, int reason, long time) {
        // Retiring twice is a no-op, so the first reason, tick and fade length are kept.
        if (m.retiring()) return;
        m.retireTick = time;
        m.retireReason = reason;
        // Roster-driven retirements fade slower than domain losses.
        m.fadeTicks = reason == REASON_EXCLUDED || reason == REASON_EXPIRED
                || reason == REASON_LEASH || reason == REASON_DISPLACED ? 40 : FADE_TICKS;
        // DISPLACED is counted on its own, outside the else-if chain.
        if (reason == REASON_DISPLACED) this.stats.retireDisplaced++;
        if (reason == REASON_OPEN_FACE) this.stats.retireOpenFace++;
        else if (reason == REASON_INVALID) this.stats.retireInvalid++;
        else if (reason == REASON_DOMAIN_LOST) this.stats.retireDomainLost++;
        else if (reason == REASON_EXCLUDED) this.stats.retireExcluded++;
        else if (reason == REASON_EXPIRED) this.stats.retireExpired++;
        else if (reason == REASON_LEASH) this.stats.retireLeash++;
    }

    /** Remove fully faded members with one re-seed per affected domain. */
    private int retireFinished(long time) {
        int removed = 0;
        for (DomainState st : this.domains.values()) {
            scratchMembers.clear();
            for (Member m : st.members) {
                // Only members that are retiring and have fully faded are removed.
                if (!m.retiring() || m.fade > 0f) continue;
                // The cap is shared across domains, so removals over the per-tick budget wait for
                // a later tick.
                if (removed >= membershipChangesPerTick()) break;
                scratchMembers.add(m);
                removed++;
            }
            if (scratchMembers.isEmpty()) continue;
            st.members.removeAll(scratchMembers);
            this.stats.retirements += scratchMembers.size();
            // One reseed per domain after its removals, so indices stay aligned.
            reseed(st);
        }
        return removed;
    }

    /** Advance spawn and retire fades; open-face retirees also fade with
     *  their distance to the open face. */
    private void updateFades(long time) {
        for (DomainState st : this.domains.values()) {
            WaterDomain domain = st.domain;
            for (int i = 0; i < st.members.size(); i++) {
                Member m = st.members.get(i);
                if (!m.retiring()) {
                    if (m.fade < 1f) {
                        // The fade ramps linearly from birth. Example: an arriving member 20 ticks
                        // old over ARRIVAL_FADE_TICKS of 40 reaches 0.5.
                        m.fade = Math.min(1f, (float) (time - m.bornTick)
                                / (m.arriving ? ARRIVAL_FADE_TICKS : SPAWN_FADE_TICKS));
                    }
                    continue;
                }
                // Example: 12 ticks into a 24-tick fade gives 0.5. This goes negative after the
                // end and is clamped to 0 below.
                float fade = 1f - (float) (time - m.retireTick) / m.fadeTicks;
                if (m.retireReason == REASON_OPEN_FACE && domain != null) {
                    float open = domain.openFaceDistance(st.engine.posL()[i], st.engine.posY()[i], st.engine.posD()[i]);
                    if (open != Float.MAX_VALUE) {
                        // Open-face retirees fade with the square of their distance to the face
                        // across 0.6 blocks. Example: a distance of 0.3 gives 0.25.
                        float t = Math.max(0f, Math.min(1f, open / 0.6f));
                        fade = Math.min(fade, t * t);
                    }
                }
                // The fade never rises while retiring, so a member that started retiring during
                // its fade-in keeps its lower value.
                m.fade = Math.max(0f, Math.min(Math.min(m.fade, 1f), fade));
            }
        }
    }

    /** Drop dying domains only after their members finish fading. */
    private void dropDeadDomains(long time) {
        // A dying domain stays until its last member is removed, so fades finish drawing.
        this.domains.values().removeIf(st -> st.dying && st.members.isEmpty());
    }

    /** Spawn missing drawn groups, nearest first, within the cap, the
     *  ceiling and the per-tick change budget. */
    private void spawnRoster(long time, int px, int py, int pz, int changes) {
        if (!this.seeded) return;
        int changeBudget = membershipChangesPerTick();
        // Removals already made this tick can use up the whole budget.
        if (changes >= changeBudget) { spawnSkip("changes"); return; }
        int total = 0;
        int alive = 0;
        int cap = this.budget.individuals();
        // Ceiling on all members, retiring ones included.
        int ceiling = cap + Math.max(MIN_MEMBERSHIP_CHANGES_PER_TICK, cap / 2);
        Set<Long> existing = new HashSet<>();
        for (DomainState st : this.domains.values()) {
            total += st.members.size();
            for (Member m : st.members) {
                existing.add(m.id);
                if (!m.retiring()) alive++;
            }
        }
        // Missing members of drawn groups, grouped by group id.
        Map<Long, List<Plan>> missing = new LinkedHashMap<>();
        for (Plan plan : this.plans) {
            // Spawn candidates are drawn, have a species, are not present yet, and belong to a
            // live built domain. Groups waiting on a retry are skipped.
            if (!plan.drawn() || plan.species() == null
                    || existing.contains(plan.lifespan().fishId())) continue;
            DomainState st = plan.patchKey() == 0L ? null
                    : this.domains.get(plan.patchKey());
            if (st == null || st.dying || st.domain == null) continue;
            Long after = this.retryAfter.get(plan.groupId());
            if (after != null && time < after) continue;
            // Uses insertion order, so each list keeps members in plan order with member 0 first.
            missing.computeIfAbsent(plan.groupId(), k -> new ArrayList<>()).add(plan);
        }
        List<List<Plan>> pending = new ArrayList<>(missing.values());
        this.stats.rosterPending = 0;
        for (List<Plan> g : pending) this.stats.rosterPending += g.size();
        // Nearest group home first, by horizontal distance.
        pending.sort(Comparator.comparingDouble(g -> {
            Plan p = g.get(0);
            double dx = p.homeX() + 0.5 - px, dz = p.homeZ() + 0.5 - pz;
            return dx * dx + dz * dz;
        }));
        // At the cap, a nearer pending group may displace farther groups
        // that are off screen.
        if (!pending.isEmpty() && alive >= cap) {
            // Only displacements subtract from the live count; the retiring members still count
            // against the ceiling.
            alive -= displaceFor(pending, time, px, pz, cap - alive);
        }
        // The check for one more member reports the cap first when both are full.
        if (alive >= cap || total + 1 > ceiling) {
            spawnSkip(alive >= cap ? "cap" : "ceiling");
            return;
        }
        for (List<Plan> group : pending) {
            // Whole groups only, within the change budget.
            int need = group.size();
            // The first group may go over the change budget when nothing has changed yet, so a
            // group larger than the budget can still spawn.
            if (changes > 0 && changes + need > changeBudget) break;
            // A group that does not fit stops the pass, which keeps spawning in nearest-first
            // order.
            if (alive >= cap || total + need > ceiling) {
                this.stats.groupsHeldAtCap++;
                break;
            }
            // May return 0 or fewer members than planned; retries are scheduled inside.
            int spawned = spawnGroup(group, this.domains.get(group.get(0).patchKey()), time);
            changes += spawned;
            total += spawned;
            alive += spawned;
            // Stops as soon as the budget is used up.
            if (changes >= changeBudget) break;
        }
    }

    /** Retire off-screen groups whose homes lie farther from the player than
     *  a pending group's home, freeing room for that group. Returns the
     *  number of members displaced. */
    private int displaceFor(List<List<Plan>> pending, long time, int px, int pz, int free) {
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer == null ? null
                : mc.gameRenderer.getMainCamera();
        Map<Long, Plan> homes = new HashMap<>(this.plans.size() * 2);
        for (Plan plan : this.plans) homes.put(plan.lifespan().fishId(), plan);
        Map<Long, List<Member>> groups = new LinkedHashMap<>();
        Map<Long, DomainState> owners = new HashMap<>();
        Map<Long, Double> distances = new HashMap<>();
        Set<Long> seen = new HashSet<>();
        for (DomainState st : this.domains.values()) {
            for (int i = 0; i < st.members.size(); i++) {
                Member m = st.members.get(i);
                if (m.retiring() || st.domain == null) continue;
                Plan home = homes.get(m.id);
                // Members missing from the roster are left to reconcileRoster and never displaced.
                if (home == null) continue; // not in the current roster: not displaceable
                double x = st.originX() + st.engine.posL()[i];
                double y = st.originY() + st.engine.posY()[i];
                double z = st.originZ() + st.engine.posD()[i];
                // A single member in view protects its whole group from displacement.
                if (camera != null && inView(mc, camera, x, y, z)) {
                    seen.add(m.groupId);
                }
                groups.computeIfAbsent(m.groupId, k -> new ArrayList<>()).add(m);
                owners.put(m.groupId, st);
                // The distance comes from the group's home and not its position, so it matches the
                // pending groups' distances.
                distances.put(m.groupId, Math.hypot(home.homeX() - px, home.homeZ() - pz));
            }
        }
        List<Long> order = new ArrayList<>();
        for (Long g : groups.keySet()) {
            if (!seen.contains(g)) order.add(g);
        }
        // Farthest off-screen groups first.
        order.sort((a, b) -> Double.compare(distances.get(b), distances.get(a)));
        int displaced = 0;
        // order[0..nextVictim) holds groups already retired this pass, so the next pending group
        // looks only at farther ones that remain.
        int nextVictim = 0;
        // At least one whole pending group may be displaced for in a pass.
        int limit = Math.max(membershipChangesPerTick(), pending.get(0).size());
        for (int p = 0; p < pending.size() && displaced < limit; p++) {
            List<Plan> group = pending.get(p);
            // `free` holds the cap slots still open. Earlier pending groups use them before any
            // displacement.
            int need = group.size() - free;
            if (need <= 0) {
                free -= group.size(); // room already; the main loop commits the spawn
                continue;
            }
            Plan plan = group.get(0);
            double want = Math.hypot(plan.homeX() - px, plan.homeZ() - pz);
            int freed = 0;
            int victimEnd = nextVictim;
            while (freed < need && victimEnd < order.size()
                    && distances.get(order.get(victimEnd)) > want + DISPLACE_HYSTERESIS) {
                freed += groups.get(order.get(victimEnd)).size();
                victimEnd++;
            }
            // Victims are sorted farthest first, so when one group cannot be covered, the nearer
            // groups after it cannot either.
            if (freed < need) {
                // Not enough farther off-screen groups to make room.
                return displaced;
            }
            // Victims are chosen, but nothing is retired unless the group can be placed now.
            if (!placeable(group, time)) continue;
            while (nextVictim < victimEnd) {
                long g = order.get(nextVictim);
                for (Member m : groups.get(g)) beginRetire(owners.get(g), m, REASON_DISPLACED, time);
                displaced += groups.get(g).size();
                nextVictim++;
            }
            // The freed slots pay for this group and any surplus carries over to the next one.
            free += freed - group.size();
        }
        return displaced;
    }

    /** Whether the group could be placed now without popping into view;
     *  a failed gate or placement schedules a retry. */
    private boolean placeable(List<Plan> group, long time) {
        Plan plan = group.get(0);
        DomainState st = this.domains.get(plan.patchKey());
        SpeciesVisual visual = this.visuals.get(plan.species());
        if (st == null || st.domain == null || visual == null) return false;
        FishSpec spec = visual.spec();
        long id = plan.groupId();
        boolean arriving = time - plan.lifespan().arrivalTick() < ARRIVAL_WINDOW_TICKS;
        float[] found = new float[3];
        // A failed gate or placement is treated like a spawn failure and schedules a retry. It
        // also returns false before any victims are retired.
        if (!st.engine.passesGate(spec.locomotion(), spec.length())
                || !(anchorOf(st, plan.groupId(), found)
                        || findPlacement(st, plan, spec, visual.body(), arriving, found))) {
            this.retryAfter.put(id, time + OMISSION_RETRY_TICKS);
            return false;
        }
        return !nearViewSeen(st, found) || deferExpired(id, time);
    }

    /** Membership changes allowed per tick, scaled with the individual cap. */
    int membershipChangesPerTick() {
        return Math.max(MIN_MEMBERSHIP_CHANGES_PER_TICK, this.budget.individuals() / MEMBERSHIP_CAP_DIVISOR);
    }

    /** Minimum spacing between group members, in blocks. */
    static final float MIN_GROUP_SPACING = 0.25f;

    /** Leash margin measured from a group's centroid. */
    public static final float GROUP_LEASH_MARGIN = 16f;
    /** How far inside the group leash a living member must stay to anchor its group. */
    private static final double ANCHOR_LEASH_CLEARANCE = 4.0;
    /** Placement candidates per group member. */
    private static final int GROUP_PLACE_ATTEMPTS = 10;
    /** Placement candidates for a group's anchor. */
    private static final int SPAWN_ATTEMPTS = 8;
    /** Upper bound on the spawn separation between members. */
    public static final float SPAWN_SEPARATION = 0.5f;
    public static final float DISPLAY_DEPTH = 4.0f;
    private static final float ROTATION_JITTER = 20.0f;
    public static final AmbientRoster.Params ROSTER = AmbientRoster.DEFAULT;
    public static final int CHUNK_MARGIN = 1;
    /** Groups spawning within this many ticks of their arrival count as arriving. */
    public static final int ARRIVAL_WINDOW_TICKS = 120;
    /** Fade-in length for arriving members. */
    public static final int ARRIVAL_FADE_TICKS = 40;

    /** One group appearance: an anchor (a living member or a new placement),
     *  members placed around it, one re-seed and one retry schedule for any
     *  misses. Returns members spawned. */
    private int spawnGroup(List<Plan> group, DomainState st, long time) {
        Plan first = group.get(0);
        long groupId = first.groupId();
        SpeciesVisual visual = this.visuals.get(first.species());
        if (visual == null) return 0;
        FishSpec base = visual.spec();
        WaterDomain.BodyBox body = visual.body();
        if (!st.engine.passesGate(base.locomotion(), base.length())) {
            this.retryAfter.put(groupId, time + OMISSION_RETRY_TICKS);
            this.stats.omissions++;
            spawnSkip("gate " + base.species());
            return 0;
        }
        boolean arriving = time - first.lifespan().arrivalTick() < ARRIVAL_WINDOW_TICKS;
        float[] anchor = new float[3];
        // A living member of the same group anchors the group, so later members appear beside it.
        boolean joining = anchorOf(st, groupId, anchor);
        // A group with a living member joins it; a new group needs a placement.
        if (!joining && !findPlacement(st, first, base, body, arriving, anchor)) {
            this.retryAfter.put(groupId, time + OMISSION_RETRY_TICKS);
            this.stats.omissions++;
            this.stats.unplaceable++;
            spawnSkip("nowhere " + base.species());
            return 0;
        }
        // The deferral is checked after placement, so the near-view test uses the actual spot.
        if (deferNearView(st, groupId, anchor, time)) return 0;
        // Spacing, shared heading and cruise speed from the species' profile.
        VisitShape shape = visual.shape();
        // Spacing is the profile spacing in body lengths times the body length, with a minimum of
        // 0.25 blocks. Separation is 80% of that, kept between 0.25 and 0.5. Example: 2 lengths of
        // a 0.4-block fish gives a spacing of 0.8 and a separation of 0.5.
        float spacing = Math.max(MIN_GROUP_SPACING,
                AmbientGroups.spacingLengths(shape) * base.length());
        float separation = Math.min(SPAWN_SEPARATION, Math.max(MIN_GROUP_SPACING, 0.8f * spacing));
        boolean shared = AmbientGroups.sharedHeading(shape);
        float speed = AmbientMotion.speedScale(visual.cruise(), base.length());
        // Place every member before touching the domain; misses stay null.
        List<float[]> spots = new ArrayList<>(group.size());
        for (int k = 0; k < group.size(); k++) {
            Plan plan = group.get(k);
            float[] spot = new float[3];
            boolean placed;
            if (k == 0 && !joining) {
                System.arraycopy(anchor, 0, spot, 0, 3);
                placed = true;
            } else {
                placed = placeNear(st, base, body, anchor, spacing, separation, plan, spots, spot);
            }
            if (placed) spots.add(spot); else spots.add(null);
        }

        int spawned = 0;
        int firstIndex = st.members.size();
        List<float[]> at = new ArrayList<>(group.size());
        for (int k = 0; k < group.size(); k++) {
            float[] spot = spots.get(k);
            if (spot != null) {
                Plan plan = group.get(k);
                long id = plan.lifespan().fishId();
                // A shared heading mirrors every member the same way, keyed by group id. Otherwise
                // each fish is mirrored by its own id.
                boolean mirrored = AmbientRoster.mirrored(shared ? groupId : id);
                FishSpec spec = new FishSpec(base.length(), base.locomotion(), mirrored,
                        base.species(), base.shelterUse(), speed);
                spawnSkip("spawned " + spec.species());
                st.members.add(new Member(plan.lifespan(), groupId, plan.species(), spec,
                        body, visual.stack().copy(), visual.anim(), time, arriving));
                at.add(spot);
            }
        }
        // Nothing placed means no reseed and a retry later.
        if (at.isEmpty()) {
            this.retryAfter.put(groupId, time + OMISSION_RETRY_TICKS);
            return 0;
        }
        // New members get slots from firstIndex onward in the order they were added, which is
        // also the order of `at`.
        reseed(st);
        for (int j = 0; j < at.size(); j++) {
            int index = firstIndex + j;
            float[] spot = at.get(j);
            st.engine.placeFish(index, spot[0], spot[1], spot[2]);
            if (AmbientFishRuntime.invariantStats) {
                this.stats.spawnFitChecks++;
                if (!st.domain.bodyFits(st.engine.posL()[index], st.engine.posY()[index],
                        st.engine.posD()[index], body)) {
                    this.stats.spawnFitFailures++;
                }
            }
            this.stats.spawns++;
        spawned++;
        }
        // Planned members that were dropped are retried later with the same group anchor.
        if (spawned < group.size()) {
            this.retryAfter.put(groupId, time + OMISSION_RETRY_TICKS);
            this.stats.omissions += group.size() - spawned;
            this.stats.groupMembersDropped += group.size() - spawned;
        }
        return spawned;
    }

    /** Copies the position of a living group member into out when one stays
     *  near its home chunk; returns whether one was found. */
    private boolean anchorOf(DomainState st, long groupId, float[] out) {
        for (int i = 0; i < st.members.size(); i++) {
            Member m = st.members.get(i);
            if (m.groupId != groupId || m.retiring()) continue;
            double x = st.originX() + st.engine.posL()[i];
            double z = st.originZ() + st.engine.posD()[i];
            // The anchor leash is ANCHOR_LEASH_CLEARANCE inside the group leash. A member close to
            // that edge would soon be retired for the leash, so it cannot anchor the group.
            double inner = GROUP_LEASH_MARGIN - ANCHOR_LEASH_CLEARANCE;
            // Shifting a chunk coordinate left by 4 gives its block origin. The box covers the 16
            // blocks of the chunk plus `inner` on each side.
            double x0 = (m.lifespan.chunkX() << 4) - inner;
            double z0 = (m.lifespan.chunkZ() << 4) - inner;
            if (x < x0 || x > x0 + 16.0 + 2.0 * inner
                    || z < z0 || z > z0 + 16.0 + 2.0 * inner) continue;
            out[0] = st.engine.posL()[i];
            out[1] = st.engine.posY()[i];
            out[2] = st.engine.posD()[i];
            return true;
        }
        return false;
    }

    /** Try spots around the anchor for one more group member; `spacing` is
     *  in blocks. */
    private boolean placeNear(DomainState st, FishSpec spec, WaterDomain.BodyBox body,
                              float[] anchor, float spacing, float separation,
                              Plan plan, List<float[]> placed, float[] out) {
        WaterDomain domain = st.domain;
        if (domain == null) return false;
        long id = plan.lifespan().fishId();
        // The search radius grows with the square root of group size, with a minimum of 2.
        // Example: a spacing of 0.5 and 8 members gives about 1.41 blocks.
        float radius = spacing * (float) Math.sqrt(Math.max(2, plan.groupSize()));
        boolean grounded = spec.locomotion() == Locomotion.BENTHIC
                || spec.locomotion() == Locomotion.ANCHORED;
        for (int k = 0; k < GROUP_PLACE_ATTEMPTS; k++) {
            // Each radius lies between 35% and 100% of the search radius, with the square root
            // spreading points evenly over the disc. It then widens by 25% per attempt.
            float reach = radius * (0.35f + 0.65f * (float) Math.sqrt(AmbientGroups.offsetUnit(id, k, 0)))
                    * (1f + 0.25f * k); // widen with each attempt
            float angle = (float) (AmbientGroups.offsetUnit(id, k, 1) * Math.PI * 2.0);
            float l = anchor[0] + reach * (float) Math.cos(angle);
            float dep = anchor[2] + reach * (float) Math.sin(angle);
            float y;
            if (grounded) {
                // Grounded species take their height from the bed at the spot.
                float bed = domain.bedAt(l, dep);
                if (!Float.isFinite(bed)) { continue; }
                float bottom = domain.bottomAt(l, dep), surface = domain.surfaceAt(l, dep);
                if (!Float.isFinite(bottom) || !Float.isFinite(surface)) { continue; }
                float lo = bottom + body.below() + 0.02f;
                float hi = surface - body.above() - 0.02f;
                if (hi <= lo) { continue; }
                y = AmbientPlacement.height(spec.locomotion(), bed, lo, hi, 0.5f);
            } else {
                // Swimmers spread vertically within half a spacing of the anchor height.
                y = anchor[1] + (float) (AmbientGroups.offsetUnit(id, k, 2) - 0.5) * spacing;
            }
            if (!domain.bodyFits(l, y, dep, body)) continue;
            // The 0.05 margin keeps new spawns out of the 0.6 retirement band that retireAtFaces
            // uses.
            if (domain.openFaceDistance(l, y, dep) <= 0.6f + 0.05f) {
                continue; // the open-face retirement band must never catch a spawn
            }
            // Never seat a fish over a column of another patch.
            if (this.discovery.patchKeyAt((int) Math.floor(l + st.originX()),
                    (int) Math.floor(dep + st.originZ())) != st.patchKey) continue;
            // Keep clear of members and of earlier spots of this group.
            if (clearOf(st, placed, l, y, dep, separation)) {
                out[0] = l; out[1] = y; out[2] = dep;
                return true;
            }
        }
        return false;
    }

    /** A new member may not appear within separation of a resident or an
     *  earlier spot of the same group. */
    private static boolean clearOf(DomainState st, List<float[]> placed,
                                   float l, float y, float dep, float separation) {
        float s2 = separation * separation;
        // Every member counts, including retiring ones, since they are still drawn.
        for (int i = 0; i < st.members.size(); i++) {
            float dl = st.engine.posL()[i] - l;
            float dy = st.engine.posY()[i] - y;
            float dd = st.engine.posD()[i] - dep;
            if (dl * dl + dy * dy + dd * dd < s2) return false;
        }
        // Null entries are misses from earlier in spawnGroup.
        for (float[] p : placed) {
            if (p == null) continue;
            float dl = p[0] - l;
            float dy = p[1] - y;
            float dd = p[2] - dep;
            if (dl * dl + dy * dy + dd * dd < s2) return false;
        }
        return true;
    }

    /** A spawn near the camera and in view is deferred; after
     *  MAX_SPAWN_DEFER_TICKS it may appear anyway. */
    private boolean deferNearView(DomainState st, long id, float[] found, long time) {
        // A spot that is not near the camera clears any deferral, so a later near-view attempt
        // starts a fresh clock.
        if (!nearViewSeen(st, found)) { this.deferredSince.remove(id); return false; }
        // Only the first deferral sets the clock; repeated deferrals keep the original tick.
        this.deferredSince.computeIfAbsent(id, k -> time);
        if (deferExpired(id, time)) {
            this.deferredSince.remove(id); this.stats.deferralsExpired++;
            return false;
        }
        // A short retry, so the group is tested again soon after the camera turns away.
        this.retryAfter.put(id, time + DEFER_RETRY_TICKS);
        this.stats.deferrals++;
        spawnSkip("deferred");
        return true;
    }

    private boolean nearViewSeen(DomainState st, float[] found) {
        Minecraft mc = Minecraft.getInstance();
        // Without a renderer or player nothing counts as seen, so spawns are not deferred.
        if (mc.gameRenderer == null || mc.player == null) return false;
        Camera camera = mc.gameRenderer.getMainCamera();
        double x = st.originX() + found[0], y = st.originY() + found[1], z = st.originZ() + found[2];
        Vec3 eye = camera.position();
        double dx = x - eye.x, dy = y - eye.y, dz = z - eye.z;
        return dx * dx + dy * dy + dz * dz < NEAR_VIEW_SPAWN_DISTANCE * NEAR_VIEW_SPAWN_DISTANCE
                && inView(mc, camera, x, y, z);
    }

    private boolean deferExpired(long id, long time) {
        Long since = this.deferredSince.get(id);
        // Example: a deferral first recorded at tick 100 expires at tick 160.
        return since != null && time - since >= MAX_SPAWN_DEFER_TICKS;
    }

    /** Find an anchor spot for a new group: arrivals try the chunk column
     *  farthest from the chunk center first, then the home column and
     *  derived columns. */
    private boolean findPlacement(DomainState st, Plan plan, FishSpec spec, WaterDomain.BodyBox body,
                                  boolean arriving, float[] out) {
        AmbientChunkField.Scan scan = plan.scan();
        long id = plan.lifespan().fishId();
        double fraction = AmbientRoster.heightFraction(id);
        if (arriving) {
            int edge = edgeColumn(st, scan);
            // Arriving groups try the edge column first, so they seem to swim in from the chunk
            // boundary.
            if (edge >= 0 && placeAt(st, spec, body, scan.blockX(edge), scan.blockZ(edge), fraction, out)) {
                return true;
            }
        }
        for (int attempt = 0; attempt < SPAWN_ATTEMPTS; attempt++) {
            int column = attempt == 0 ? plan.column()
                    : AmbientRoster.homeColumn(id + -7046029254386353131L * attempt, scan.columnCount());
            int bx = scan.blockX(column);
            int bz = scan.blockZ(column);
            // Columns of the scan that belong to another patch are skipped.
            if (this.discovery.patchKeyAt(bx, bz) == st.patchKey
                    && placeAt(st, spec, body, bx, bz, attempt == 0 ? fraction : (fraction + 0.37 * attempt) % 1.0, out)) {
                return true;
            }
        }
        return false;
    }

    /** The scan column of this patch farthest from the chunk center, or -1. */
    private int edgeColumn(DomainState st, AmbientChunkField.Scan scan) {
        int best = -1;
        float bestDistance = -1.0f;
        for (int i = 0; i < scan.columnCount(); i++) {
            int bx = scan.blockX(i);
            int bz = scan.blockZ(i);
            if (this.discovery.patchKeyAt(bx, bz) == st.patchKey) {
                // The low 4 bits are the local x and the next bits the local z. Distance uses
                // Chebyshev distance to the chunk center at 7.5, so corners count as farthest.
                float distance = Math.max(Math.abs((scan.columns()[i] & 0xf) - 7.5f),
                        Math.abs((scan.columns()[i] >> 4) - 7.5f));
                if (distance > bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }
        }
        return best;
    }

    /** Place a body in the given block column at a height fraction of its
     *  free water, clear of open faces and other members. */
    private boolean placeAt(DomainState st, FishSpec spec, WaterDomain.BodyBox body, int bx, int bz,
                            double fraction, float[] out) {
        WaterDomain domain = st.domain;
        if (domain == null) return false;
        // The column center converted into domain-local coordinates.
        float l = bx + 0.5f - st.originX();
        float dep = bz + 0.5f - st.originZ();
        if ((spec.locomotion() == Locomotion.BENTHIC || spec.locomotion() == Locomotion.ANCHORED)
                && !Float.isFinite(domain.bedAt(l, dep))) {
            return false; // grounded species need a bed
        }
        float bottom = domain.bottomAt(l, dep);
        float surface = domain.surfaceAt(l, dep);
        if (!Float.isFinite(bottom) || !Float.isFinite(surface)) return false;
        float lo = bottom + body.below() + 0.02f;
        float hi = surface - body.above() - 0.02f;
        if (hi <= lo) return false;
        float y = AmbientPlacement.height(spec.locomotion(), domain.bedAt(l, dep), lo, hi, (float) fraction);
        if (!domain.bodyFits(l, y, dep, body)) return false;
        // Matches the margin in placeNear: a spawn never lands inside the open-face retirement
        // band.
        if (domain.openFaceDistance(l, y, dep) <= 0.6f + 0.05f) return false;
        for (int i = 0; i < st.members.size(); i++) {
            float dl = st.engine.posL()[i] - l;
            float dy = st.engine.posY()[i] - y;
            float dd = st.engine.posD()[i] - dep;
            // A fixed 0.5-block separation from any existing member, given as its square 0.25.
            if (dl * dl + dy * dy + dd * dd < 0.25f) return false;
        }
        out[0] = l; out[1] = y; out[2] = dep;
        return true;
    }

    /** Whether a world point lies inside the camera's view, widened by
     *  VIEW_MARGIN_DEGREES on each side. */
    private static boolean inView(Minecraft mc, Camera camera,
                                  double x, double y, double z) {
        Vec3 eye = camera.position();
        Vector3fc f = camera.forwardVector();
        double dx = x - eye.x, dy = y - eye.y, dz = z - eye.z;
        double depth = dx * f.x() + dy * f.y() + dz * f.z();
        // Points behind the camera, or level with the eye plane, are never in view.
        if (depth <= 0.0) return false;
        // Right and up vectors derived from the forward vector.
        double rx = -f.z(), rz = f.x();
        double rl = Math.sqrt(rx * rx + rz * rz);
        // When the camera looks straight up or down the right vector is undefined, so the point
        // counts as visible.
        if (rl < 1.0e-6) return true; // looking straight up or down
        rx /= rl;
        rz /= rl;
        // The up vector is the cross product of right with forward; for a unit forward it comes
        // out unit length.
        double ux = -rz * f.y(), uy = rz * f.x() - rx * f.z(), uz = rx * f.y();
        double margin = Math.toRadians(VIEW_MARGIN_DEGREES);
        double halfV = Math.toRadians(mc.options.fov().get()) / 2.0;
        // Height is clamped to 1, so a minimized window does not divide by zero.
        double aspect = (double) mc.getWindow().getWidth() / Math.max(1, mc.getWindow().getHeight());
        // The horizontal half-angle comes from the vertical FOV and the aspect ratio.
        double halfH = Math.atan(Math.tan(halfV) * aspect);
        // Capped at 89 degrees so tan stays finite.
        double tanH = Math.tan(Math.min(Math.toRadians(89.0), halfH + margin));
        double tanV = Math.tan(Math.min(Math.toRadians(89.0), halfV + margin));
        return Math.abs(dx * rx + dz * rz) <= depth * tanH
                && Math.abs(dx * ux + dy * uy + dz * uz) <= depth * tanV;
    }

    /** Retire groups whose centroid left the home chunk's leash, and grouped
     *  members straggling beyond it. */
    private void enforceLeash(long time) {
        for (DomainState st : this.domains.values()) {
            if (st.domain == null) continue;
            Map<Long, double[]> centroids = new HashMap<>();
            for (int i = 0; i < st.members.size(); i++) {
                Member m = st.members.get(i);
                if (m.retiring()) continue;
                // Sums are x, z and count; only active members count toward the centroid.
                double[] c = centroids.computeIfAbsent(m.groupId, k -> new double[3]);
                c[0] += st.originX() + st.engine.posL()[i];
                c[1] += st.originZ() + st.engine.posD()[i];
                c[2] += 1.0;
            }
            for (int i = 0; i < st.members.size(); i++) {
                Member m = st.members.get(i);
                if (m.retiring()) continue;
                double x = st.originX() + st.engine.posL()[i];
                double z = st.originZ() + st.engine.posD()[i];
                double[] c = centroids.get(m.groupId);
                // A group with a single active member uses the tighter LEASH_MARGIN around its own
                // position.
                boolean grouped = c != null && c[2] > 1.0;
                double margin = grouped ? GROUP_LEASH_MARGIN : LEASH_MARGIN;
                double cx = grouped ? c[0] / c[2] : x;
                double cz = grouped ? c[1] / c[2] : z;
                double x0 = (m.lifespan.chunkX() << 4) - margin;
                double z0 = (m.lifespan.chunkZ() << 4) - margin;
                // Example: chunk 2 with a margin of 16 gives a leash box from x = 16 to x = 64.
                boolean out = cx < x0 || cx > x0 + 16.0 + 2.0 * margin || cz < z0 || cz > z0 + 16.0 + 2.0 * margin;
                // Stragglers get one more LEASH_MARGIN beyond the group's leash.
                double sx0 = x0 - LEASH_MARGIN;
                double sz0 = z0 - LEASH_MARGIN;
                double span = 16.0 + 2.0 * (margin + LEASH_MARGIN);
                // Stragglers are checked only in groups with more than one active member.
                boolean straggling = grouped && (x < sx0 || x > sx0 + span || z < sz0 || z > sz0 + span);
                if (out || straggling) {
                    // Members outside the box are counted only by retireLeash; stragglers are also
                    // counted apart.
                    if (!out) this.stats.retireStraggler++;
                    beginRetire(st, m, REASON_LEASH, time);
                }
            }
        }
    }

    /** Whole-roster coverage: one row per planned fish with its status. */
    public List<RosterFish> rosterSnapshot() {
        Map<Long, Member> alive = new HashMap<>();
        for (DomainState st : this.domains.values()) {
            for (Member m : st.members) {
                if (!m.retiring()) alive.put(m.id, m);
            }
        }
        List<RosterFish> out = new ArrayList<>(this.plans.size());
        // Before the first tick, phases are read at tick 0.
        long now = this.lastTick == Long.MIN_VALUE ? 0L : this.lastTick;
        for (Plan plan : this.plans) {
            AmbientRoster.Lifespan lifespan = plan.lifespan();
            Status status;
            // The checks run in priority order: alive, then hidden by density, then no species,
            // then has a domain, then no domain.
            if (alive.containsKey(lifespan.fishId())) {
                status = Status.ALIVE;
            } else if (!plan.drawn()) {
                status = Status.HIDDEN_DENSITY;
            } else if (plan.species() == null) {
                status = Status.NO_SPECIES;
            } else if (plan.patchKey() != 0L && this.domains.get(plan.patchKey()) != null) {
                Long after = this.retryAfter.get(plan.groupId());
                // A pending retry marks the group unplaceable until the retry tick passes.
                status = after != null && now < after ? Status.UNPLACEABLE : Status.PENDING;
            } else {
                status = Status.NO_DOMAIN;
            }
            out.add(new RosterFish(lifespan.fishId(), lifespan.chunkX(), lifespan.chunkZ(), lifespan.slot(), plan.species(),
                    lifespan.phaseAt(now), lifespan.arrivalTick(), lifespan.departureTick(), plan.homeX(), plan.homeZ(),
                    plan.patchKey(), status));
        }
        return out;
    }

    /** One spawned fish, as the debug panel inspects it. */
    public record Observable(long id, String species, int chunkX, int chunkZ,
                             int slot, long lifespanIndex,
                             BlockPos home, double x, double y, double z) {
    }

    /** Live, mostly faded-in fish with their group's home column. */
    public List<Observable> observableFish() {
        List<Observable> out = new ArrayList<>();
        for (DomainState st : this.domains.values()) {
            if (st.domain == null) continue;
            for (int i = 0; i < st.members.size(); i++) {
                Member m = st.members.get(i);
                // Only fish that have faded in to at least 75% are reported.
                if (m.retiring() || m.fade < 0.75f) continue;
                AmbientChunkField.Scan scan = this.field.get(m.lifespan.chunkX(),
                        m.lifespan.chunkZ());
                if (scan == null || scan.columnCount() == 0) continue;
                // The home is rebuilt from the group id, which matches the roster's home column
                // while the scan is unchanged.
                int column = AmbientRoster.homeColumn(m.groupId, scan.columnCount());
                BlockPos home = new BlockPos(
                        scan.blockX(column), scan.topY()[column], scan.blockZ(column));
                // Reports the group id and not the fish id, so every member of a group shows under
                // one id.
                out.add(new Observable(m.groupId, m.species, m.lifespan.chunkX(),
                        m.lifespan.chunkZ(), m.lifespan.slot(), m.lifespan.index(), home,
                        st.originX() + st.engine.posL()[i], st.originY() + st.engine.posY()[i],
                        st.originZ() + st.engine.posD()[i]));
            }
        }
        return out;
    }

    public AmbientFluid fluid() {
        return this.fluid;
    }

    /** Seed arrived for the current dimension. */
    public boolean seeded() {
        return this.seeded;
    }

    /** Per-tick engine steps for every built domain, with the player's eye as watcher. */
    private void stepEngines() {
        Minecraft mc = Minecraft.getInstance();
        // Without a player, each engine steps with no watcher.
        Vec3 eye = mc.player != null ? mc.player.getEyePosition() : null;
        for (DomainState st : this.domains.values()) {
            if (st.domain == null) continue;
            if (eye != null) {
                st.engine.setWatcher(true, (float) (eye.x - st.originX()),
                        (float) (eye.y - st.originY()), (float) (eye.z - st.originZ()));
            } else {
                st.engine.setWatcher(false, 0f, 0f, 0f);
            }
            st.engine.step();
            this.stats.steps++;
        }
    }

    /** Per-thread allocation counters, read only while invariant stats are on. */
    private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();
    private long allocCursor;
    private void allocMark(int section) {
        if (!AmbientFishRuntime.invariantStats) return;
        long now = allocatedBytes();
        this.stats.allocBySection[section] += now - this.allocCursor;
        this.allocCursor = now;
    }

    private static long allocatedBytes() {
        // The allocation counter is read only through the com.sun extension; other JVMs report 0.
        return AmbientFishRuntime.THREADS instanceof com.sun.management.ThreadMXBean sun
                ? sun.getCurrentThreadAllocatedBytes() : 0L;
    }

    /** Toggles diagnostic-only statistics and logging. */
    public static void setInvariantStats(boolean enabled) {
        AmbientFishRuntime.invariantStats = enabled;
    }

    private static boolean invariantStats;

    private void recordStats() {
        WaterDiscovery.Counters c = this.discovery.counters();
        // Peaks are kept as maximums over the session; the discovery totals are copied as they
        // stand.
        this.stats.peakDiscoveryCells = Math.max(this.stats.peakDiscoveryCells, c.cellsThisTick);
        this.stats.peakDiscoveryColumns = Math.max(this.stats.peakDiscoveryColumns, c.scansThisTick);
        this.stats.discoveryCells = c.cellsClassified;
        this.stats.discoveryColumns = c.columnsScanned;
        this.stats.unloadedScans = c.unloadedScans;
        this.stats.truncatedColumns = c.truncatedColumns;
        this.stats.columnsChanged = c.columnsChanged;
        this.stats.columnsEvicted = c.columnsEvicted;
        this.stats.patchMerges = c.patchMerges;
        this.stats.revalidationsDeferred = c.revalidationsDeferred;
        this.stats.worldReads = this.source.flagReads() + this.source.fluidReads()
                + this.source.collisionReads();
        this.stats.domains = this.domains.size();
        int active = 0, retiring = 0;
        for (DomainState st : this.domains.values()) {
            for (int i = 0; i < st.members.size(); i++) {
                Member m = st.members.get(i);
                if (m.retiring()) {
                    retiring++;
                    continue;
                }
                active++;
                WaterDomain domain = st.domain;
                if (domain != null && AmbientFishRuntime.invariantStats) {
                    float l = st.engine.posL()[i], y = st.engine.posY()[i], dep = st.engine.posD()[i];
                    // These checks run only for active members, and only in diagnostic mode.
                    if (!domain.contains(l, y, dep)) this.stats.outsideWater++;
                    if (!domain.bodyFits(l, y, dep, m.body)) this.stats.bodyFitsFailures++;
                    float surface = domain.surfaceAt(l, dep);
                    float bed = domain.bedAt(l, dep);
                    if (Float.isFinite(surface)) this.stats.minSurfaceClearance = Math.min(this.stats.minSurfaceClearance, surface - y);
                    if (Float.isFinite(bed)) this.stats.minBedClearance = Math.min(this.stats.minBedClearance, y - bed);
                    double open = domain.openFaceDistance(l, y, dep);
                    if (open != Float.MAX_VALUE) this.stats.minOpenFaceDistance = Math.min(this.stats.minOpenFaceDistance, open);
                }
            }
        }
        this.stats.active = active;
        this.stats.retiring = retiring;
        this.stats.individuals = active + retiring;
    }

    /** Retire members whose chunk is no longer loaded or that reached an
     *  open face of their domain. */
    private void retireAtFaces(long time) {
        for (DomainState st : this.domains.values()) {
            WaterDomain domain = st.domain;
            if (domain == null) continue;
            for (int i = 0; i < st.members.size(); i++) {
                Member m = st.members.get(i);
                if (m.retiring()) continue;
                // A member whose position is in an unloaded chunk retires as INVALID before the
                // open-face test.
                if (!this.level.hasChunkAt(BlockPos.containing(
                        st.originX() + st.engine.posL()[i], st.originY() + st.engine.posY()[i],
                        st.originZ() + st.engine.posD()[i]))) { beginRetire(st, m, REASON_INVALID, time); continue; }
                float open = domain.openFaceDistance(st.engine.posL()[i], st.engine.posY()[i], st.engine.posD()[i]);
                // 0.6 blocks is the retirement band; spawns keep 0.65 blocks away from faces.
                if (open <= 0.6f) {
                    beginRetire(st, m, REASON_OPEN_FACE, time);
                }
            }
        }
    }

    /** patchKey -> distance from the last patch selection. */
    private Map<Long, Integer> patchDistances = Map.of();

    private int patchDistance(WaterDiscovery.Patch p) {
        // Patches not in the last selection sort last.
        return this.patchDistances.getOrDefault(p.key(), Integer.MAX_VALUE);
    }

    /** Submit each swarm's members back to front. */
    public void submitWorld(PoseStack poses,
                            SubmitNodeCollector nodes,
                            float partialTick) {
        // Reset before the armed check, so the counter never shows a stale frame.
        this.worldSubmitsThisFrame = 0; // reset even when nothing draws
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn while unarmed or while the level differs from the one being simulated.
        if (!this.armed || mc.level != this.level) return;
        long submitStarted = System.nanoTime();
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 cam = camera.position();
        Vector3fc forward = camera.forwardVector();
        float t = this.level.getGameTime() + partialTick;
        for (DomainState st : this.domains.values()) {
            int n = st.members.size();
            if (st.domain == null || n == 0) continue;
            st.engine.interpolate(partialTick);
            // The scratch arrays only grow, reaching the size of the largest domain seen.
            if (this.depthScratch.length < n) {
                this.depthScratch = new float[n];
                this.orderScratch = new int[n];
            }
            for (int i = 0; i < n; i++) {
                this.orderScratch[i] = i;
                Matrix4f frozen = st.members.get(i).retirementPose;
                // Retiring members with a frozen pose sort by the frozen translation, so depth
                // order matches where they are drawn.
                this.depthScratch[i] = (float) ((st.originX() + (frozen == null
                                ? st.engine.renderX[i]
                                : frozen.m30()) - cam.x) * forward.x()
                        + (st.originY() + (frozen == null
                                ? st.engine.renderY[i]
                                : frozen.m31()) - cam.y) * forward.y()
                        + (st.originZ() + (frozen == null
                        ? st.engine.renderZ[i]
                                : frozen.m32()) - cam.z) * forward.z());
            }
            // Back-to-front order makes faded, translucent fish blend correctly over the ones
            // behind them.
            GroupFishDraw.backToFront(this.depthScratch,
                    this.orderScratch, n);
            for (int k = 0; k < n; k++) {
                int i = this.orderScratch[k];
                Member m = st.members.get(i);
                // The pose is frozen on the first frame after retirement begins, using the same
                // time value and pose random as live draws.
                if (m.retiring() && m.retirementPose == null) {
                    PoseStack frozen =
                            new PoseStack();
                    GroupFishPose.apply(frozen, st.engine,
                            m.anim, i, t, 0f, 0f, 0f, this.poseRandom);
                    m.retirementPose = new Matrix4f(frozen.last().pose());
                }
                // Retiring members draw at their frozen pose; active members use the engine pose.
                if (GroupFishDraw.submit(poses, nodes, this.level,
                        camera, st.originX(), st.originY(), st.originZ(), st.engine, i,
                        m.anim, m.stack, m.state, m.fade,
                        m.retiring() ? m.retirementPose : null, t, this.poseRandom)) {
                    this.worldSubmitsThisFrame++;
                }
            }
        }
        double millis = (System.nanoTime() - submitStarted) / 1e6;
        this.stats.renderFrames++;
        this.stats.totalSubmitMillis += millis;
        this.stats.peakSubmitMillis = Math.max(this.stats.peakSubmitMillis, millis);
    }
}
