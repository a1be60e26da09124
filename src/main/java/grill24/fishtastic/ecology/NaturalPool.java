package grill24.fishtastic.ecology;

import grill24.FishtasticRegistries;
import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.client.ambient.VisualSampler;
import grill24.fishtastic.component.BaitEffect;
import grill24.fishtastic.data.FishMoonPhase;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.item.FishtasticFishItem;
import grill24.fishtastic.server.FishingPoolResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Resolves the natural fishing pool for an environment through {@link FishingPoolResolver} with a
 * fixed set of neutral inputs ({@link #INPUTS}).
 */
public final class NaturalPool {

    /** The resolver inputs for natural resolution: no bait, no player, and neutral personal equipment. */
    public static final FishingPoolResolver.Inputs INPUTS = FishingPoolResolver.Inputs.of(
            BaitEffect.NO_BAIT, null, FishingPoolResolver.PersonalEquipment.NEUTRAL);

    private NaturalPool() {
    }

    public static FishingPoolResolver.EnvironmentContext environment(
            Holder<Biome> biome,
            FishProfile.TimeOfDay timeOfDay,
            FishProfile.WeatherCondition weather,
            FishMoonPhase moonPhase,
            int y,
            int seaLevel
    ) {
        return new FishingPoolResolver.EnvironmentContext(
                biome,
                timeOfDay,
                weather,
                moonPhase,
                FishProfile.Zone.resolve(biome, y, seaLevel)
        );
    }

    public static FishingPoolResolver.SpeciesContext resolve(
            Registry<Item> itemRegistry,
            Registry<FishProfile> fishProfileRegistry,
            FishingPoolResolver.EnvironmentContext environment
    ) {
        // Always passes INPUTS, so bait, player and equipment never shape the natural pool.
        return FishingPoolResolver.resolve(itemRegistry, fishProfileRegistry, environment, INPUTS);
    }

    /** The environment at {@code pos} in {@code level}. */
    public static FishingPoolResolver.EnvironmentContext environmentAt(Level level, BlockPos pos) {
        // The null third argument is the same player-free input that INPUTS uses.
        return FishingPoolResolver.resolveEnvironment(level, pos, null);
    }

    /** Resolve the natural pool for {@code pos} against the level's current environment. */
    public static FishingPoolResolver.SpeciesContext resolveAt(Level level, BlockPos pos) {
        Registry<Item> items = level.registryAccess().lookupOrThrow(Registries.ITEM);
        Registry<FishProfile> profiles = level.registryAccess().lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY);
        return resolve(items, profiles, environmentAt(level, pos));
    }

    /**
     * The environment for an ambient fish, with the time of day taken from
     * {@code arrivalClockTime mod 24000} and the moon phase from
     * {@code (arrivalClockTime / 24000) mod 8}.
     */
    public static FishingPoolResolver.EnvironmentContext ambientEnvironment(
            Holder<Biome> biome,
            long arrivalClockTime,
            FishProfile.WeatherCondition weather,
            int y,
            int seaLevel
    ) {
        return environment(
                biome,
                FishProfile.TimeOfDay.fromGameTime(Math.floorMod(arrivalClockTime, 24000L)),
                weather,
                FishMoonPhase.fromIndex((int) Math.floorMod(Math.floorDiv(arrivalClockTime, 24000L), 8L)),
                y,
                seaLevel
        );
    }

    /**
     * The visual candidates of a resolved pool: every {@link FishtasticFishItem} candidate, weighted
     * by its pool weight, that is not tagged {@link FishtasticItemTags#UNLISTED_FISH} and has a fish
     * profile of its own.
     */
    public static List<VisualSampler.Candidate> ambientCandidates(
            Registry<FishProfile> profiles,
            FishingPoolResolver.SpeciesContext pool
    ) {
        List<VisualSampler.Candidate> out =
                new ArrayList<>(pool.candidates().size());
        for (FishingPoolResolver.WeightedFish fish : pool.candidates()) {
            // Skips non-fish items and unlisted fish before the key lookup, because only
            // registered fish items can become visual candidates.
            if (!(fish.item().value() instanceof FishtasticFishItem)
                    || fish.item().is(FishtasticItemTags.UNLISTED_FISH)) {
                continue;
            }
            // A direct holder with no registry key has no id to match a profile against, so it is
            // skipped.
            Optional<ResourceKey<Item>> key = fish.item().unwrapKey();
            if (key.isEmpty()) {
                continue;
            }
            // Only items with a fish profile under the same id are used.
            if (!profiles.containsKey(ResourceKey.create(
                    FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY, key.get().identifier()))) {
                continue;
            }
            out.add(new VisualSampler.Candidate(
                    key.get().identifier(), fish.weight()));
        }
        return out;
    }
}
