package grill24.fishtastic.server;

import grill24.FishtasticRegistries;
import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.client.ambient.VisualSampler;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.data.VanillaFish;
import grill24.fishtastic.ecology.AmbientFluid;
import grill24.fishtastic.ecology.AmbientRoster;
import grill24.fishtastic.ecology.NaturalPool;
import grill24.fishtastic.ecology.ObservationRules;
import grill24.fishtastic.network.FishEncyclopediaSyncPacket;
import grill24.fishtastic.network.ObserveFishPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;

/**
 * Observation grants for the encyclopedia: a player scopes an observable natural fish and is
 * credited the observation.
 *
 * <p><b>Server-authoritative, re-verified at grant time.</b> The client's request names a species and
 * where the fish is, but this class never trusts it: looking-cone and range are each re-checked
 * against the server's own copy of the fish, the species itself must still be a real observable
 * natural species (never a vanilla token and never {@link FishtasticItemTags#UNLISTED_FISH}),
 * and requests are rate-limited per player (one every 20 ticks). Every rejection path names a
 * distinct {@link Result}.
 */
public final class FishObservation {
    /** Outcome of one observation request. Every rejection names its own distinct path. */
    public enum Result {
        /** Fresh observation recorded; the client gets a sync packet. */
        RECORDED,
        /** Already observed or caught - a successful no-op (re-observing must not error). */
        ALREADY_KNOWN,
        /** Per-player rate limit. */
        RATE_LIMITED,
        /** Species is not a real observable fish, or is {@link FishtasticItemTags#UNLISTED_FISH}. */
        UNKNOWN_SPECIES,
        /** No loaded fish matches the request, or it has left the water. */
        NO_SUCH_FISH,
        /** The live fish is a different species than the one the client claimed. */
        WRONG_SPECIES,
        /** The fish is too far from the player's eyes. */
        OUT_OF_RANGE,
        /** The fish is not inside the player's looking cone. */
        NOT_LOOKING,
        /** The player is not scoping (no spyglass zoom). */
        NOT_SCOPING
    }

    /** Per-player last-packet time, driving the rate limit. */
    private static final Map<UUID, Long> LAST_PACKET = new HashMap<>();

    private FishObservation() {}

    /** Tests reset the rate limit between scenarios so one scenario's timestamps do not throttle the next. */
    public static void resetForTest() {
        LAST_PACKET.clear();
    }

    /** Process one packet at the server's current game time. */
    public static Result handle(ServerPlayer player, ObserveFishPacket packet) {
        return handle(player, packet, player.level().getGameTime());
    }

    /** Exposed with an explicit server time for rate-limit testing. */
    public static Result handle(ServerPlayer player, ObserveFishPacket packet, long now) {
        // Rate limit first: a burst of packets must stop at the gate, not cost a range check each.
        Long last = LAST_PACKET.get(player.getUUID());
        // A timestamp later than now (clock moved back, or a test passing an earlier time) is not
        // treated as recent, so the player is let through and the entry is overwritten.
        if (last != null && now >= last && now - last < ObservationRules.MIN_INTERVAL_TICKS) {
            return Result.RATE_LIMITED;
        }
        // The time is stamped before any other check, so a rejected request still starts the
        // 20-tick cooldown.
        LAST_PACKET.put(player.getUUID(), now);
        // Pruning runs only once the map passes 64 players, so the scan over all entries is not
        // paid on every request.
        if (LAST_PACKET.size() > 64) {
            // Prune entries past the cooldown (or from the future); they can no longer throttle anyone.
            LAST_PACKET.values().removeIf(t -> t > now || now - t >= ObservationRules.MIN_INTERVAL_TICKS);
        }

        ServerLevel level = player.level();
        if (level.getServer() == null) {
            // With no server there is no saved data to consult, so the request is treated as
            // naming nothing observable.
            return Result.NO_SUCH_FISH;
        }
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(level.getServer());
        // The saved-data key, not the raw UUID, is what observations and catches are stored under,
        // so both lookups below use it.
        UUID key = data.resolvePlayerKey(player);

        // Checked before the already-known short-circuit so a name alone never acknowledges
        // knowledge of a species.
        Identifier species = packet.species();
        if (!isObservableSpecies(level, species)) {
            return Result.UNKNOWN_SPECIES;
        }

        // Re-observing must not error and must not grant a second species-count unit.
        if (data.hasObserved(key, species) || data.getCatchCount(key, species) > 0) {
            return Result.ALREADY_KNOWN;
        }

        // Each check returns null on success, and any other value is the rejection to send back.
        Result verdict = packet.kind() == ObserveFishPacket.Kind.VISIT
                ? checkVisit(level, player, packet)
                : checkAmbient(level, player, packet, now);
        if (verdict != null) {
            return verdict;
        }
        // Observation requires a spyglass zoom.
        if (!player.isScoping()) {
            return Result.NOT_SCOPING;
        }

        grant(player, data, species);
        return Result.RECORDED;
    }

    /**
     * Credit an observation and sync it to the client. Returns false when the observation was
     * already recorded.
     */
    public static boolean grant(ServerPlayer player, FishCatchSavedData data, Identifier species) {
        UUID key = data.resolvePlayerKey(player);
        // recordObservation reports false for a species already recorded, and then no sync packet
        // is sent.
        if (!data.recordObservation(key, species)) {
            return false;
        }
        // Only the newly observed species is listed, so the client syncs one entry, not the whole
        // encyclopedia.
        FishEncyclopediaSyncPacket.sendToPlayer(player, data, List.of(species));
        return true;
    }

    /**
     * True only for a species a player could ever legitimately have observed: a natural fish with a
     * profile, never a vanilla token ({@link VanillaFish}), and never one tagged
     * {@link FishtasticItemTags#UNLISTED_FISH}.
     */
    public static boolean isObservableSpecies(ServerLevel level, Identifier species) {
        if (VanillaFish.is(species)) {
            return false;
        }
        // A real natural fish has a data-driven profile; anything else is a forged name, not knowledge.
        Registry<FishProfile> profiles = level.registryAccess()
                .lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY);
        if (!profiles.containsKey(ResourceKey.create(
                FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY, species))) {
            return false;
        }
        // The item must also exist; a profile with no matching item id yields false through the
        // empty Optional.
        return BuiltInRegistries.ITEM.getOptional(species)
                .map(item -> !item.builtInRegistryHolder().is(FishtasticItemTags.UNLISTED_FISH))
                .orElse(false);
    }

    /**
     * Re-verify a visit observation against the server's own copy of the fish: the claimed
     * school/member must be an in-water member of that school, at that exact species. Range and
     * looking are re-checked against the server's position. Returns null when the check passes.
     */
    private static Result checkVisit(ServerLevel level, ServerPlayer player, ObserveFishPacket packet) {
        FishSchoolSavedData.School school = null;
        // Linear scans over schools and members; the first id match wins.
        for (FishSchoolSavedData.School candidate : FishSchoolSavedData.get(level).schools()) {
            if (candidate.id().equals(packet.school())) {
                school = candidate;
                break;
            }
        }
        if (school == null) {
            return Result.NO_SUCH_FISH;
        }
        // Species is compared on the school, before the member lookup, so a wrong species is
        // reported even if the member is gone.
        if (!school.species().equals(packet.species())) {
            return Result.WRONG_SPECIES;
        }
        FishSchoolSavedData.Member member = null;
        for (FishSchoolSavedData.Member candidate : school.members()) {
            if (candidate.id().equals(packet.member())) {
                member = candidate;
                break;
            }
        }
        // Not in the water any more (in a hook session, caught or departed): there is nothing to observe.
        if (member == null || !inWater(member.state())) {
            return Result.NO_SUCH_FISH;
        }
        FishSchoolSavedData.Position at = member.position();
        Vec3 eye = player.getEyePosition();
        double dx = at.x() - eye.x;
        double dy = at.y() - eye.y;
        double dz = at.z() - eye.z;
        // Visit fish get 3 blocks of position slack, and the same slack is passed to the cone
        // test.
        if (!ObservationRules.inRange(Math.sqrt(dx * dx + dy * dy + dz * dz), ObservationRules.VISIT_POSITION_SLACK)) {
            return Result.OUT_OF_RANGE;
        }
        Vec3 look = player.getLookAngle();
        if (!ObservationRules.serverCone(look.x, look.y, look.z, dx, dy, dz, ObservationRules.VISIT_POSITION_SLACK)) {
            return Result.NOT_LOOKING;
        }
        return null;
    }

    /** Member can still be looked at; {@code IN_SESSION}/{@code CAUGHT}/{@code DEPARTED} cannot. */
    private static boolean inWater(FishSchoolSavedData.MemberState state) {
        // Exhaustive over the state machine: a new MemberState must be classified here, not defaulted.
        return switch (state) {
            case AVAILABLE, APPROACHING, BITE_READY, RECOVERING, DEPARTING -> true;
            case IN_SESSION, CAUGHT, DEPARTED -> false;
        };
    }

    /**
     * Re-verify an ambient observation: the named lifespan must currently contain the clock, its fish
     * id must match the slot, its home must be loaded fluid in the claimed chunk, and the server's own
     * pool resolution must contain the species. Returns null when it passes.
     */
    private static Result checkAmbient(ServerLevel level, ServerPlayer player, ObserveFishPacket packet, long now) {
        AmbientRoster.Params roster = AmbientRoster.DEFAULT;
        // Slots run from 0 to maxSlotsPerChunk - 1; anything else cannot name a rostered fish.
        if (packet.slot() < 0 || packet.slot() >= roster.maxSlotsPerChunk()) {
            return Result.NO_SUCH_FISH;
        }
        long seed = EcologySeedSync.seedFor(level);
        int cx = packet.chunkX(), cz = packet.chunkZ();
        // The fish id is recomputed from seed, chunk, slot and lifespan index, so a client cannot
        // invent an id for a slot.
        if (AmbientRoster.fishId(seed, cx, cz, packet.slot(), packet.lifespanIndex())
                != packet.fishId()) {
            return Result.NO_SUCH_FISH;
        }
        AmbientRoster.Lifespan lifespan = AmbientRoster.lifespan(
                seed, cx, cz, packet.slot(), packet.lifespanIndex(), roster);
        // The fish must exist at the clock, or a stale-but-canonical descriptor would still grant.
        if (!ObservationRules.lifespanPresent(lifespan.arrivalTick(), lifespan.departureTick(), now)) {
            return Result.NO_SUCH_FISH;
        }
        BlockPos home = packet.home();
        // The home must lie in the claimed chunk and be loaded; no fluid there means the fish is gone.
        if ((home.getX() >> 4) != cx || (home.getZ() >> 4) != cz || !level.hasChunkAt(home)) {
            return Result.NO_SUCH_FISH;
        }
        // Dimensions whose ambient fluid is lava need lava at the home; all others need water.
        TagKey<Fluid> fluidTag = AmbientFluid.forDimension(level.dimension().identifier().toString())
                == AmbientFluid.LAVA ? FluidTags.LAVA : FluidTags.WATER;
        if (!level.getFluidState(home).is(fluidTag)) {
            return Result.NO_SUCH_FISH;
        }
        // Eye distance and looking cone, measured to the centre of the home block.
        Vec3 eye = player.getEyePosition();
        // Adding 0.5 aims at the block centre, e.g. home x = 10 gives 10.5.
        double dx = home.getX() + 0.5 - eye.x;
        double dy = home.getY() + 0.5 - eye.y;
        double dz = home.getZ() + 0.5 - eye.z;
        // Ambient fish get 20 blocks of slack, far more than the 3 allowed for visit fish.
        if (!ObservationRules.inRange(Math.sqrt(dx * dx + dy * dy + dz * dz), ObservationRules.AMBIENT_POSITION_SLACK)) {
            return Result.OUT_OF_RANGE;
        }
        Vec3 look = player.getLookAngle();
        if (!ObservationRules.serverCone(look.x, look.y, look.z, dx, dy, dz, ObservationRules.AMBIENT_POSITION_SLACK)) {
            return Result.NOT_LOOKING;
        }
        // Pool membership is checked last, since it resolves a pool once per weather condition.
        return poolHoldsAmbient(level, home, lifespan.arrivalTick(), packet.species())
                ? null
                : Result.WRONG_SPECIES;
    }

    /**
     * Is a fish of {@code species} available to ambient generation at this pool? Resolved lazily at
     * observation time, and accepted under any weather condition - server weather may legitimately
     * differ from what the client saw.
     */
    public static boolean poolHoldsAmbient(ServerLevel level, BlockPos home, long arrivalTick, Identifier species) {
        Registry<Item> items = level.registryAccess().lookupOrThrow(Registries.ITEM);
        Registry<FishProfile> profiles = level.registryAccess()
                .lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY);
        // The pool is keyed on overworld clock time, so the offset moves the arrival tick from
        // game time into that clock.
        long clockOffset = level.getOverworldClockTime() - level.getGameTime();
        Holder<Biome> biome = level.getBiome(home);
        // Each weather condition is tried in turn; the first one whose pool holds the species
        // accepts.
        for (FishProfile.WeatherCondition weather : FishProfile.WeatherCondition.values()) {
            FishingPoolResolver.EnvironmentContext env = NaturalPool.ambientEnvironment(
                    biome, arrivalTick + clockOffset, weather, home.getY(), level.getSeaLevel());
            FishingPoolResolver.SpeciesContext pool = NaturalPool.resolve(items, profiles, env);
            for (VisualSampler.Candidate candidate : NaturalPool.ambientCandidates(profiles, pool)) {
                if (candidate.species().equals(species)) {
                    return true;
                }
            }
        }
        return false;
    }
}
