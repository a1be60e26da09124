/*
 * Runs the schooling visits of one level each tick. The tick logs the weather, pruning entries
 * older than two visit periods. It expires ended schools, and for each remaining school it feeds
 * departures and surface jumps to the simulation as inputs and advances the simulation one step.
 * Every 20 ticks it drops unhostable marks whose windows have ended and scans the 7 by 7 chunks
 * around each player for open visits. It hosts each visit not yet hosted or marked unhostable,
 * then copies simulated positions into the saved members and sends setup and state packets to
 * players in range. Accepted inputs are stamped with the simulation step, sent to current
 * watchers, and kept so a setup packet carries the whole history. Block changes clear a chunk's
 * unhostable marks and feed its rescanned water to the schools there.
 */
package grill24.fishtastic.server;

import grill24.FishtasticRegistries;
import grill24.fishsim.core.FishSpec;
import grill24.fishsim.core.Locomotion;
import grill24.fishsim.core.ShelterUse;
import grill24.fishsim.domain.WaterDomain;
import grill24.fishtastic.companion.CompanionGroups;
import grill24.fishtastic.component.FishQuality;
import grill24.fishtastic.config.FishtasticServerConfig;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.ecology.NaturalPool;
import grill24.fishtastic.ecology.VisitDerivation;
import grill24.fishtastic.ecology.VisitId;
import grill24.fishtastic.ecology.VisitWeatherLog;
import grill24.fishtastic.ecology.VisitWindows;
import grill24.fishtastic.item.FishtasticFishItem;
import grill24.fishtastic.network.FishSchoolInputPacket;
import grill24.fishtastic.network.FishSchoolSetupPacket;
import grill24.fishtastic.network.FishSchoolStatePacket;
import grill24.fishtastic.network.FishtasticTransport;
import grill24.fishtastic.school.FishSchoolSim;
import grill24.fishtastic.school.SurfaceJumpPlaybackProfile;
import grill24.fishtastic.school.VisitShape;
import grill24.fishtastic.util.IServerLevelSchools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SplittableRandom;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Hosts the schooling visits of one level. An open visit window near a player becomes a school of the
 * visiting species, simulated here as the authority and replicated to the players near it; the school
 * leaves when its window ends; now and then one of its fish leaps from the surface. Also keeps the
 * level's weather log.
 */
public final class FishSchoolManager {
    /** Chunks this far from a player (or a report's position) are searched for visits. */
    private static final int VISIT_RADIUS_CHUNKS = 3;
    /** Players this close to a school, horizontally, are sent it. */
    private static final double VIEW_RANGE = 64.0;
    /** Ticks between visit searches and state packets. */
    private static final int SYNC_INTERVAL = 20;
    /** The last ticks of a window, over which a school fades out. */
    private static final int FADE_TICKS = 100;
    /** Ticks between a school's surface jumps: at least this many, and up to this many more. */
    private static final int JUMP_INTERVAL = 300;
    /** A surface jump's length and height. */
    private static final int JUMP_TICKS = 48;
    private static final float JUMP_HEIGHT = 1.0F;
    /** Water is looked for from this far below sea level up to a little above it. */
    private static final int WATER_DEPTH = 32;
    /**
     * With sea level 63 the scan covers y 31 to 71, which is 41 blocks per column.
     */
    private static final int WATER_ABOVE = 8;

    /**
     * Pairs a saved school with its live simulation and the setup it was built from. It also holds
     * the accepted inputs, replayed through setup packets, and the players who were sent that
     * setup.
     */
    private static final class Hosted {
        final FishSchoolSavedData.School school;
        final FishSchoolSim.Setup setup;
        final FishSchoolSim sim;
        final List<FishSchoolSim.Stamped> inputs = new ArrayList<>();
        /**
         * A player leaves this set when out of range or past the packet's school limit, so coming
         * back sends a fresh setup.
         */
        final Set<UUID> watchers = new HashSet<>();
        /**
         * The visit's derivation seed; it salts the jump delays.
         */
        final long base;
        /**
         * Counts every leap attempt, including ones with no available member; it picks the leaping
         * member in turn and varies each delay.
         */
        int jumps;

        Hosted(FishSchoolSavedData.School school, FishSchoolSim.Setup setup, FishSchoolSim sim, long base) {
            this.school = school;
            this.setup = setup;
            this.sim = sim;
            this.base = base;
        }

        long nextJumpDelay() {
            // The unsigned shift clears the sign bit so the remainder is never negative, giving
            // delays from 300 to 599 ticks. For example, a stream value of 1000 shifts to 500, 500
            // % 300 is 200, and the delay is 500.
            return JUMP_INTERVAL + (VisitDerivation.stream(base, 0x1EA9L + jumps) >>> 1) % JUMP_INTERVAL;
        }
    }

    private final ServerLevel level;
    /**
     * Keyed by school id. Insertion order is host order, so when a player is near more schools
     * than a state packet holds, the earlier-hosted schools take the slots.
     */
    private final Map<UUID, Hosted> hosted = new LinkedHashMap<>();
    /** Visits found with no water or species to host them, until a block in their chunk changes. */
    private final Set<VisitId> unhostable = new HashSet<>();
    /** Players who were sent schools last time, so they are told when none are left. */
    private final Set<UUID> watching = new HashSet<>();

    FishSchoolManager(ServerLevel level) {
        this.level = level;
        // Set on the level so block changes reach this manager.
        if (level instanceof IServerLevelSchools holder) {
            // Registers this manager on the level so the level can pass block changes to
            // onBlockChanged.
            holder.fishtastic$setSchools(this);
        }
    }

    public static FishSchoolManager get(ServerLevel level) {
        // The manager is reached through the level's school saved data rather than built here.
        return FishSchoolSavedData.get(level).manager(level);
    }

    public void tick() {
        long tickStart = FishSchoolPerf.start();
        long now = level.getGameTime();
        FishSchoolSavedData data = FishSchoolSavedData.get(level);
        VisitWindows.Params params = FishtasticServerConfig.visitWindowParams();

        long started = FishSchoolPerf.start();
        data.recordWeather(now, VisitWeatherLog.State.fromFlags(level.isRaining(), level.isThundering()));
        // The cutoff is two visit periods back; with a period of 24000 at tick 100000, it is tick
        // 52000.
        data.pruneWeather(now - 2 * params.periodTicks());
        FishSchoolPerf.end(FishSchoolPerf.Phase.SCHEDULE, started);

        started = FishSchoolPerf.start();
        // An explicit iterator lets ended schools be removed while iterating. Expiry is checked
        // first, so an ended school receives no more departures, jumps or steps.
        for (Iterator<Hosted> it = hosted.values().iterator(); it.hasNext(); ) {
            Hosted h = it.next();
            if (now >= h.school.activeUntil()) {
                data.removeSchool(h.school);
                it.remove();
                continue;
            }
            depart(h, now);
            if (now >= h.school.nextSurfaceJumpAt()) {
                leap(h, now);
            }
            // Inputs applied earlier in this tick were stamped with the step count before this
            // step.
            h.sim.step(null);
        }
        FishSchoolPerf.end(FishSchoolPerf.Phase.ADVANCE, started);

        // Runs when the game time is a multiple of SYNC_INTERVAL.
        if (now % SYNC_INTERVAL == 0) {
            started = FishSchoolPerf.start();
            long seed = EcologySeedSync.seedFor(level);
            // Keeps only marks for windows still running, so a visit is retried once its chunk
            // reaches a later window.
            unhostable.removeIf(id -> id.end(seed, params) <= now);
            for (ServerPlayer player : level.players()) {
                ChunkPos chunk = ChunkPos.containing(player.blockPosition());
                // Scans 49 chunks per player; players close together scan the same chunks, and
                // hostedAt stops a visit from being hosted twice.
                for (int dx = -VISIT_RADIUS_CHUNKS; dx <= VISIT_RADIUS_CHUNKS; dx++) {
                    for (int dz = -VISIT_RADIUS_CHUNKS; dz <= VISIT_RADIUS_CHUNKS; dz++) {
                        VisitId id = openVisit(chunk.x() + dx, chunk.z() + dz, seed, now, params);
                        if (id != null && hostedAt(id) == null && !unhostable.contains(id)) {
                            // The result is ignored; a failed host has already marked the visit
                            // unhostable.
                            host(id, seed, now, data, params);
                        }
                    }
                }
            }
            FishSchoolPerf.end(FishSchoolPerf.Phase.VISITS, started);

            started = FishSchoolPerf.start();
            // Syncing after hosting lets a school hosted this tick reach players in the same tick.
            sync(now);
            FishSchoolPerf.end(FishSchoolPerf.Phase.SYNC, started);
        }
        FishSchoolPerf.endTick(tickStart);
    }

    /** Members whose departure time has come swim off. */
    private void depart(Hosted h, long now) {
        for (FishSchoolSavedData.Member member : h.school.members()) {
            // Only available members whose departure tick has passed start departing. The state
            // changes before the input is sent, so the member is not picked again on the next
            // tick.
            if (member.state() == FishSchoolSavedData.MemberState.AVAILABLE
                    && VisitDerivation.hasDeparted(member.departAt(), now)) {
                member.setState(FishSchoolSavedData.MemberState.DEPARTING);
                input(h, new FishSchoolSim.Leave(member.id()));
            }
        }
    }

    /**
     * The school's members leap from the surface in turn; a legendary fish's leap plays the
     * legendary cinematic.
     */
    private void leap(Hosted h, long now) {
        List<FishSchoolSavedData.Member> available = h.school.members().stream()
                .filter(m -> m.state() == FishSchoolSavedData.MemberState.AVAILABLE)
                .toList();
        if (!available.isEmpty()) {
            // Members leap in turn by jump count: with 3 available members and jumps at 7, member
            // index 1 leaps. With none available, only the counter and the next jump time move.
            FishSchoolSavedData.Member member = available.get(h.jumps % available.size());
            input(h, new FishSchoolSim.SurfaceJump(member.id(), JUMP_TICKS, JUMP_HEIGHT,
                    member.quality() == FishQuality.Quality.LEGENDARY
                            ? SurfaceJumpPlaybackProfile.LEGENDARY_CINEMATIC : SurfaceJumpPlaybackProfile.NORMAL));
        }
        h.jumps++;
        // The next delay is computed after the increment, so it uses the new jump count.
        h.school.setNextSurfaceJumpAt(now + h.nextJumpDelay());
    }

    /** Applies an input at the school's current step and sends it to the players watching. */
    private void input(Hosted h, FishSchoolSim.Input input) {
        // Stamped with the step count before the input is applied, so clients apply it at the same
        // step; an input the simulation rejects is neither stored nor sent.
        FishSchoolSim.Stamped stamped = new FishSchoolSim.Stamped(h.sim.steps(), input);
        if (!h.sim.apply(input)) {
            return;
        }
        h.inputs.add(stamped);
        for (ServerPlayer player : level.players()) {
            // Only players who already hold the setup get the input directly; other players
            // receive it later inside the setup's input history.
            if (h.watchers.contains(player.getUUID())) {
                FishtasticTransport.sendToPlayer(player, new FishSchoolInputPacket(
                        level.dimension().identifier(), h.school.id(), 0, List.of(stamped)));
            }
        }
    }

    /** Sends each player the schools near them: a setup for each new one, then their states. */
    private void sync(long now) {
        for (Hosted h : hosted.values()) {
            // Copies each simulated member's position into the saved member, turning the
            // simulation's offsets from the setup origin into world coordinates. Members the
            // simulation no longer tracks keep their last saved position.
            for (int i = 0; i < h.school.members().size(); i++) {
                FishSchoolSavedData.Member member = h.school.members().get(i);
                int slot = h.sim.indexOf(member.id());
                if (slot < 0) {
                    continue;
                }
                BlockPos origin = h.setup.origin();
                member.setPosition(new FishSchoolSavedData.Position(origin.getX() + h.sim.engine().posL()[slot],
                        origin.getY() + h.sim.engine().posY()[slot], origin.getZ() + h.sim.engine().posD()[slot],
                        h.sim.yawDeg(slot)));
            }
        }
        for (ServerPlayer player : level.players()) {
            List<FishSchoolStatePacket.School> states = new ArrayList<>();
            for (Hosted h : hosted.values()) {
                BlockPos anchor = h.school.anchor();
                // Distance is measured from 8 blocks past the anchor on x and z. With an anchor x
                // of 160 and a player at x 200, dx is 32; the player is in range when dx² + dz² is
                // at most 64².
                double dx = player.getX() - anchor.getX() - 8;
                double dz = player.getZ() - anchor.getZ() - 8;
                if (dx * dx + dz * dz > VIEW_RANGE * VIEW_RANGE || states.size() == FishSchoolStatePacket.MAX_SCHOOLS) {
                    h.watchers.remove(player.getUUID());
                    continue;
                }
                // The add is true only for a player not already watching, so the setup is sent
                // once per stretch of watching.
                if (h.watchers.add(player.getUUID())) {
                    FishtasticTransport.sendToPlayer(player, setupPacket(h, now));
                }
                // The remaining ticks are sent only within the last 100 ticks, for the fade;
                // otherwise -1 is sent. With activeUntil 5000 at tick 4950, 50 is sent.
                long left = h.school.activeUntil() - now;
                states.add(new FishSchoolStatePacket.School(h.school.id(), 0, h.sim.steps(), h.sim.checksum(),
                        left <= FADE_TICKS ? (int) left : -1, visuals(h)));
            }
            // A player who had schools on the last sync gets one empty state packet so their
            // client can drop them. After that they get nothing until a school is near again.
            if (!states.isEmpty() || watching.contains(player.getUUID())) {
                FishtasticTransport.sendToPlayer(player,
                        new FishSchoolStatePacket(level.dimension().identifier(), states));
            }
            if (states.isEmpty()) {
                watching.remove(player.getUUID());
            } else {
                watching.add(player.getUUID());
            }
        }
    }

    private FishSchoolSetupPacket setupPacket(Hosted h, long now) {
        List<FishSchoolSetupPacket.MemberQuality> qualities = h.school.members().stream()
                .map(m -> new FishSchoolSetupPacket.MemberQuality(m.id(), m.quality()))
                .toList();
        // Carries the full accepted input history and the current step for rebuilding the
        // simulation, plus the ticks since the school was created.
        return new FishSchoolSetupPacket(level.dimension().identifier(), h.school.id(), 0, h.school.species(),
                h.setup, List.copyOf(h.inputs), h.sim.steps(), qualities, (int) (now - h.school.createdAt()));
    }

    /** The members the client shows, with their saved states told in the packet's own codes. */
    private static List<FishSchoolStatePacket.Member> visuals(Hosted h) {
        List<FishSchoolStatePacket.Member> out = new ArrayList<>();
        for (FishSchoolSavedData.Member member : h.school.members()) {
            // APPROACHING and IN_SESSION share one code; CAUGHT and DEPARTED map to -1 and are
            // left out of the packet.
            int visual = switch (member.state()) {
                case AVAILABLE -> FishSchoolStatePacket.AVAILABLE;
                case APPROACHING, IN_SESSION -> FishSchoolStatePacket.APPROACHING;
                case BITE_READY -> FishSchoolStatePacket.BITE_READY;
                case RECOVERING -> FishSchoolStatePacket.RECOVERING;
                case DEPARTING -> FishSchoolStatePacket.DEPARTING;
                case CAUGHT, DEPARTED -> -1;
            };
            if (visual >= 0) {
                out.add(new FishSchoolStatePacket.Member(member.id(), visual));
            }
        }
        return out;
    }

    /** The visit of a chunk whose window is open now and hosts one, if any. */
    private @Nullable VisitId openVisit(int chunkX, int chunkZ, long seed, long now, VisitWindows.Params params) {
        // A chunk has an open visit only if the window it is in now hosts a visit and is open at
        // this tick. The id includes the dimension, so the same chunk coordinates in another
        // dimension give a different visit.
        long window = VisitWindows.windowIndex(seed, chunkX, chunkZ, now, params);
        if (!VisitWindows.hostsVisit(seed, chunkX, chunkZ, window, params)
                || !VisitWindows.isOpenAt(seed, chunkX, chunkZ, now, window, params)) {
            return null;
        }
        return new VisitId(level.dimension().identifier().toString(), chunkX, chunkZ, window);
    }

    private @Nullable Hosted hostedAt(VisitId id) {
        // A linear scan over hosted schools; a school with no visit id never matches.
        return hosted.values().stream().filter(h -> id.equals(h.school.visitId())).findFirst().orElse(null);
    }

    /**
     * Builds the school of a visit: the species drawn from the chunk's natural pool, the members not
     * yet caught or departed, placed around the visit's start cell. Null when the chunk has no water,
     * no profiled species, or no room for the fish.
     */
    private @Nullable Hosted host(VisitId id, long seed, long now, FishSchoolSavedData data, VisitWindows.Params params) {
        long base = VisitDerivation.base(seed, id);
        long start = id.start(seed, params);
        long end = id.end(seed, params);
        Registry<FishProfile> profiles = level.registryAccess().lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY);
        // The natural pool is resolved at the chunk's centre at sea level.
        BlockPos probe = new BlockPos(id.chunkX() * 16 + 8, level.getSeaLevel(), id.chunkZ() * 16 + 8);
        FishingPoolResolver.SpeciesContext pool = NaturalPool.resolveAt(level, probe);
        // Only species with a fish profile can be picked, and a negative pick means no species was
        // picked.
        List<FishingPoolResolver.WeightedFish> candidates = pool.candidates().stream()
                .filter(fish -> FishtasticFishItem.profileOf(fish.item(), profiles).isPresent())
                .toList();
        int pick = VisitDerivation.pickWeighted(base,
                candidates.stream().mapToInt(FishingPoolResolver.WeightedFish::weight).toArray());
        List<WaterDomain.Column> columns = waterColumns(id.chunkX(), id.chunkZ());
        // Marking the visit unhostable stops a retry on every sync until a block in the chunk
        // changes or the window ends.
        if (pick < 0 || columns.isEmpty()) {
            unhostable.add(id);
            return null;
        }
        Holder<Item> item = candidates.get(pick).item();
        FishProfile profile = FishtasticFishItem.profileOf(item, profiles).orElseThrow();
        Locomotion locomotion = CompanionGroups.locomotionOf(Optional.of(profile));
        VisitShape shape = VisitShape.allowedFor(profile.visitShape(), locomotion);
        // Fish size is the profile's mean size divided by 100, times its render calibration: a
        // mean of 50 with calibration 1.2 gives 0.6.
        FishSpec spec = FishSchoolSim.spec(profile.size().mean() / 100.0F * profile.renderCalibration(),
                locomotion, ShelterUse.NONE);
        int bottom = Integer.MAX_VALUE;
        for (WaterDomain.Column column : columns) {
            // The lowest first water span start among the columns becomes the origin's y.
            bottom = Math.min(bottom, (int) column.spans()[0]);
        }
        BlockPos origin = new BlockPos(id.chunkX() * 16, bottom, id.chunkZ() * 16);
        if (!FishSchoolSim.hosts(origin, columns, spec, shape)) {
            unhostable.add(id);
            return null;
        }

        // The start column is chosen from a hash of the seed and visit, so the same visit always
        // starts in the same column.
        WaterDomain.Column cell = columns.get(VisitDerivation.startIndex(VisitDerivation.startHash(seed, id), columns.size()));
        float cellL = cell.worldX() - origin.getX() + 0.5F;
        // Vertically, the start cell is the middle of the column's first water span: a span from
        // 40 to 50 gives world y 45, less the origin's y.
        float cellY = (cell.spans()[0] + cell.spans()[1]) / 2.0F - origin.getY();
        float cellD = cell.worldZ() - origin.getZ() + 0.5F;
        // Seeded from the visit, so hosting it again gives the same offsets. Every index draws its
        // three values even when it is skipped, which keeps later members' positions unchanged.
        SplittableRandom positions = new SplittableRandom(VisitDerivation.positionSeed(base));
        // The count lies between the shape's minimum and the smaller of its maximum and the
        // tracked-member limit.
        int count = VisitDerivation.memberCount(base, shape.minMembers(),
                Math.min(shape.maxMembers(), VisitDerivation.MAX_TRACKED_MEMBERS));
        // Bit i of the caught mask marks member i as caught in this visit; such members are only
        // counted.
        long mask = data.caughtMask(id);
        List<FishSchoolSim.Placement> placements = new ArrayList<>();
        List<FishSchoolSavedData.Member> members = new ArrayList<>();
        int departed = 0;
        int caught = 0;
        for (int i = 0; i < count; i++) {
            // Horizontal offsets fall within plus or minus the spacing and vertical ones within
            // half of it.
            float l = cellL + (float) (positions.nextDouble() - 0.5) * shape.spacing() * 2.0F;
            float y = cellY + (float) (positions.nextDouble() - 0.5) * shape.spacing();
            float d = cellD + (float) (positions.nextDouble() - 0.5) * shape.spacing() * 2.0F;
            long departAt = VisitDerivation.departureTick(base, i, start, end - start);
            if (VisitDerivation.isCaught(mask, i)) {
                caught++;
            } else if (VisitDerivation.hasDeparted(departAt, now)) {
                departed++;
            } else {
                UUID memberId = VisitDerivation.memberId(base, i);
                placements.add(new FishSchoolSim.Placement(memberId, l, y, d));
                members.add(FishSchoolSavedData.derivedMember(memberId, i, VisitDerivation.memberRewardSeed(base, i),
                        departAt, new FishSchoolSavedData.Position(origin.getX() + l, origin.getY() + y,
                                origin.getZ() + d, 0.0F)));
            }
        }
        FishSchoolSim.Setup setup = new FishSchoolSim.Setup(origin, columns, spec, base, placements, shape);
        // With no members left to place, no simulation is built and the visit is marked
        // unhostable.
        FishSchoolSim sim = placements.isEmpty() ? null : FishSchoolSim.create(setup);
        if (sim == null) {
            unhostable.add(id);
            return null;
        }
        Identifier species = item.unwrapKey().orElseThrow().identifier();
        FishSchoolSavedData.School school = FishSchoolSavedData.derivedSchool(VisitDerivation.schoolId(base), id,
                species, origin, now, end, FishSchoolSavedData.snapshot(pool.environment()), shape, members,
                departed, caught);
        data.addSchool(school);
        Hosted h = new Hosted(school, setup, sim, base);
        // The first surface jump is scheduled with a jump count of 0.
        school.setNextSurfaceJumpAt(now + h.nextJumpDelay());
        hosted.put(school.id(), h);
        return h;
    }

    /** The water of one chunk, as spans of water blocks per column. */
    private List<WaterDomain.Column> waterColumns(int chunkX, int chunkZ) {
        // Each entry in a column's spans is a y where water starts or stops, so the entries pair
        // into start-inclusive, end-exclusive ranges. Water from y 40 through 62 gives spans 40
        // and 63. Each call makes 256 columns times the height range in fluid lookups.
        long started = FishSchoolPerf.start();
        FishSchoolPerf.regionScans++;
        FishSchoolPerf.regionCells += 256;
        List<WaterDomain.Column> columns = new ArrayList<>();
        int low = level.getSeaLevel() - WATER_DEPTH;
        int high = level.getSeaLevel() + WATER_ABOVE;
        for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) {
            for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) {
                List<Float> spans = new ArrayList<>();
                boolean inWater = false;
                for (int y = low; y <= high; y++) {
                    FishSchoolPerf.waterCellChecks++;
                    boolean water = level.getFluidState(new BlockPos(x, y, z)).is(FluidTags.WATER);
                    if (water != inWater) {
                        spans.add((float) y);
                        inWater = water;
                    }
                }
                // Water still running at the top of the range is closed one block above it.
                if (inWater) {
                    spans.add((float) high + 1);
                }
                // Columns with no water in the range are left out.
                if (!spans.isEmpty()) {
                    float[] array = new float[spans.size()];
                    for (int k = 0; k < array.length; k++) {
                        array[k] = spans.get(k);
                    }
                    columns.add(new WaterDomain.Column(x, z, array, false));
                }
            }
        }
        FishSchoolPerf.end(FishSchoolPerf.Phase.REGION, started);
        return columns;
    }

    /** A block changed: schools in that chunk get its new water, and its visits may host again. */
    public void onBlockChanged(BlockPos pos) {
        // The arithmetic shift floors, so negative coordinates map to the right chunk: x -1 gives
        // chunk -1.
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        // Any block change, not only a water change, lets the chunk's visits try hosting again on
        // the next sync.
        unhostable.removeIf(id -> id.chunkX() == chunkX && id.chunkZ() == chunkZ);
        List<WaterDomain.Column> columns = null;
        for (Hosted h : hosted.values()) {
            VisitId id = h.school.visitId();
            if (id != null && id.chunkX() == chunkX && id.chunkZ() == chunkZ) {
                FishSchoolPerf.waterInputs++;
                // The chunk is scanned at most once per call and the result is shared by every
                // school in it.
                if (columns == null) {
                    columns = waterColumns(chunkX, chunkZ);
                }
                input(h, new FishSchoolSim.Water(columns));
            }
        }
    }

    /** The visit windows of the chunks around {@code pos} that are open now or open next, soonest first. */
    public String visitWindowsReport(Vec3 pos) {
        /** One row: its start, distance and text. */
        record Row(long start, double distance, String text) {}
        long seed = EcologySeedSync.seedFor(level);
        VisitWindows.Params params = FishtasticServerConfig.visitWindowParams();
        long now = level.getGameTime();
        ChunkPos center = ChunkPos.containing(BlockPos.containing(pos));
        List<Row> rows = new ArrayList<>();
        for (int cx = center.x() - VISIT_RADIUS_CHUNKS; cx <= center.x() + VISIT_RADIUS_CHUNKS; cx++) {
            for (int cz = center.z() - VISIT_RADIUS_CHUNKS; cz <= center.z() + VISIT_RADIUS_CHUNKS; cz++) {
                long current = VisitWindows.windowIndex(seed, cx, cz, now, params);
                // Checks the window the chunk is in now and the next one, skipping windows that
                // have already ended or host no visit.
                for (long window = current; window <= current + 1; window++) {
                    long start = VisitWindows.windowStart(seed, cx, cz, window, params);
                    long end = VisitWindows.windowEnd(seed, cx, cz, window, params);
                    if (end <= now || !VisitWindows.hostsVisit(seed, cx, cz, window, params)) {
                        continue;
                    }
                    // Distance runs from the chunk's centre to the given position, horizontally.
                    double distance = Math.hypot(cx * 16 + 8 - pos.x, cz * 16 + 8 - pos.z);
                    VisitId id = new VisitId(level.dimension().identifier().toString(), cx, cz, window);
                    rows.add(new Row(start, distance, String.format(Locale.ROOT,
                            "chunk %d,%d window %d [%d, %d) %s, %.0f blocks away%s", cx, cz, window, start, end,
                            start <= now ? "open, ends in " + (end - now) : "opens in " + (start - now),
                            distance, hostedAt(id) != null ? ", hosted" : "")));
                }
            }
        }
        // Rows are ordered soonest start first, then nearest. The header counts every row, but
        // only the first 10 are listed.
        rows.sort(Comparator.comparingLong(Row::start).thenComparingDouble(Row::distance));
        StringBuilder out = new StringBuilder("Visit windows within " + VISIT_RADIUS_CHUNKS + " chunks at tick "
                + now + ": " + rows.size());
        rows.stream().limit(10).forEach(row -> out.append("\n  ").append(row.text()));
        return out.toString();
    }

    /** The recorded weather changes of this level. */
    public String weatherLogReport() {
        // Lists each recorded entry in the order the saved data returns them, after the current
        // weather and tick.
        List<VisitWeatherLog.Entry> entries = FishSchoolSavedData.get(level).weatherEntries();
        StringBuilder out = new StringBuilder("Weather log: " + entries.size() + " entries, now "
                + VisitWeatherLog.State.fromFlags(level.isRaining(), level.isThundering()).getSerializedName()
                + " at tick " + level.getGameTime());
        for (VisitWeatherLog.Entry entry : entries) {
            out.append("\n  tick ").append(entry.gameTime()).append(": ").append(entry.state().getSerializedName());
        }
        return out.toString();
    }

    /** Hosts the open visit nearest to {@code pos} now, whoever is near it, and describes its school. */
    public String revealNearestForDebug(Vec3 pos) {
        long seed = EcologySeedSync.seedFor(level);
        VisitWindows.Params params = FishtasticServerConfig.visitWindowParams();
        long now = level.getGameTime();
        ChunkPos center = ChunkPos.containing(BlockPos.containing(pos));
        VisitId nearest = null;
        double best = Double.MAX_VALUE;
        for (int cx = center.x() - VISIT_RADIUS_CHUNKS; cx <= center.x() + VISIT_RADIUS_CHUNKS; cx++) {
            for (int cz = center.z() - VISIT_RADIUS_CHUNKS; cz <= center.z() + VISIT_RADIUS_CHUNKS; cz++) {
                // The nearest open visit is found by distance from chunk centre, and on equal
                // distances the first chunk scanned is kept.
                VisitId id = openVisit(cx, cz, seed, now, params);
                double distance = Math.hypot(cx * 16 + 8 - pos.x, cz * 16 + 8 - pos.z);
                if (id != null && distance < best) {
                    nearest = id;
                    best = distance;
                }
            }
        }
        if (nearest == null) {
            return "No open visit within " + VISIT_RADIUS_CHUNKS + " chunks";
        }
        Hosted h = hostedAt(nearest);
        if (h == null) {
            // Hosts even with no player near and without checking the unhostable marks, so a
            // failed visit is tried again here.
            h = host(nearest, seed, now, FishSchoolSavedData.get(level), params);
        }
        if (h == null) {
            return "The visit " + nearest + " has no water or species to host it";
        }
        FishSchoolSavedData.School school = h.school;
        // The departed and caught figures are the members skipped when the school was built.
        return "Visit " + nearest + ": " + school.species() + " " + school.shape().getSerializedName() + " of "
                + school.members().size() + " at " + school.anchor().toShortString() + ", ends in "
                + (school.activeUntil() - now) + " ticks (departed " + school.departedAtReveal() + ", caught "
                + school.caughtAtReveal() + ")";
    }
}
