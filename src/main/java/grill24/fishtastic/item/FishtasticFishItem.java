package grill24.fishtastic.item;

import grill24.FishtasticRegistries;
import grill24.fishtastic.component.BaitEffect;
import grill24.fishtastic.component.CharmEffect;
import grill24.fishtastic.component.FishQuality;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.server.FishingPoolResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * A fish of this mod. Its fish profile, under the item's own id, decides where it bites and how
 * often; fish without a profile (vanilla fish) bite everywhere at {@link #UNPROFILED_WEIGHT}.
 */
public class FishtasticFishItem extends Item {
    /** The loot weight of a fish without a profile. */
    static final int UNPROFILED_WEIGHT = 10;
    /** Diamonds carried, up to a stack, flatten rarity by up to this much. */
    private static final float DIAMOND_FLATTENING = 0.25F;
    private static final int DIAMOND_STACK = 64;

    public FishtasticFishItem(Properties properties) {
        super(properties);
    }

    /** Whether the fish lives in one of the zones; a fish without a profile lives in all of them. */
    public static boolean isZoneEligible(Holder<Item> item, Registry<FishProfile> profiles, Set<FishProfile.Zone> zones) {
        // A fish with no profile is eligible in every zone, including when the zone set is empty.
        return profileOf(item, profiles).map(profile -> !Collections.disjoint(profile.zones(), zones)).orElse(true);
    }

    /**
     * The fish's weight in the pool: its profile weight times the multipliers of the matching biome,
     * time, weather and moon entries; flattened toward 1 by the bait's rarity flattening and the
     * diamonds carried; then the bait's mod fish multiplier, the charm's night bonus, and each bait and
     * charm group affinity (members raised to its rarity exponent and multiplied, others multiplied by
     * the non-member multiplier). A positive weight is at least 1.
     */
    public static int getFishingLootWeight(Holder<Item> item, Registry<FishProfile> profiles,
            FishingPoolResolver.EnvironmentContext environment, @Nullable BaitEffect bait, @Nullable CharmEffect charm,
            int inventoryDiamonds) {
        Optional<FishProfile> profile = profileOf(item, profiles);
        // A fish with no profile starts at 10 and skips every condition multiplier below.
        double weight = profile.map(FishProfile::weight).orElse(UNPROFILED_WEIGHT);
        if (profile.isPresent()) {
            FishProfile p = profile.get();
            // Every matching entry multiplies, so two entries for the same biome both apply.
            for (FishProfile.BiomeWeight w : p.biomeWeights()) {
                if (w.biome().contains(environment.biome())) weight *= w.multiplier();
            }
            for (FishProfile.TimeWeight w : p.timeWeights()) {
                if (w.time() == environment.timeOfDay()) weight *= w.multiplier();
            }
            for (FishProfile.WeatherWeight w : p.weatherWeights()) {
                if (w.weather() == environment.weather()) weight *= w.multiplier();
            }
            for (FishProfile.MoonWeight w : p.moonWeights()) {
                if (w.phase() == environment.moonPhase()) weight *= w.multiplier();
            }
        }
        // Stop here at zero or below: raising a negative weight to a fractional power below would
        // give NaN.
        if (weight <= 0) return 0;

        // Diamonds are clamped to 0–64 and add up to 0.25 to the bait's flattening. For example,
        // no bait and 32 diamonds give 0.125, and a weight of 100 becomes 100^0.875 ≈ 56.
        float flattening = (bait != null ? bait.rarityFlattening() : 0F)
                + DIAMOND_FLATTENING * Math.min(Math.max(inventoryDiamonds, 0), DIAMOND_STACK) / DIAMOND_STACK;
        // Flattening is clamped to [0, 1]. At 1 every positive weight becomes 1, so all fish are
        // equally likely before the multipliers that follow.
        weight = Math.pow(weight, 1.0 - Math.min(1F, Math.max(0F, flattening)));

        // Only this mod's fish items take the bait's mod fish multiplier; vanilla fish keep their
        // weight.
        if (bait != null && item.value() instanceof FishtasticFishItem) weight *= bait.modFishMultiplier();
        if (charm != null && environment.timeOfDay() == FishProfile.TimeOfDay.NIGHT) {
            // The bonus is added to 1, e.g. a bonus of 0.5 multiplies night weights by 1.5.
            weight *= 1.0 + charm.nightMultiplierBonus();
        }
        // Bait affinities apply before charm affinities. The power step makes the order matter.
        List<BaitEffect.FishGroupAffinity> affinities = new ArrayList<>();
        if (bait != null) affinities.addAll(bait.fishGroupAffinities());
        if (charm != null) affinities.addAll(charm.fishGroupAffinities());
        for (BaitEffect.FishGroupAffinity affinity : affinities) {
            weight = item.is(affinity.group())
                    ? Math.pow(weight, affinity.rarityExponent()) * affinity.multiplier()
                    : weight * affinity.nonMemberMultiplier();
        }
        // Rounding never drops a positive weight to zero: 0.3 becomes 1, and a non-positive weight
        // becomes 0.
        return weight <= 0 ? 0 : (int) Math.max(1, Math.round(weight));
    }

    /** A catch quality: common 60%, uncommon 25%, rare 10%, epic 4%, legendary 1%. */
    public static FishQuality.Quality sampleRandomQuality(RandomSource random) {
        // Rolls 0–99 against cumulative bounds: 60, +25, +10, +4, and the last 1.
        int roll = random.nextInt(100);
        if (roll < 60) return FishQuality.Quality.COMMON;
        if (roll < 85) return FishQuality.Quality.UNCOMMON;
        if (roll < 95) return FishQuality.Quality.RARE;
        if (roll < 99) return FishQuality.Quality.EPIC;
        return FishQuality.Quality.LEGENDARY;
    }

    public static Optional<FishProfile> profileOf(Holder<Item> item, Registry<FishProfile> profiles) {
        // The profile shares the item's own id. A holder with no registry key has no profile.
        return item.unwrapKey().flatMap(key -> profiles.getOptional(
                ResourceKey.create(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY, key.identifier())));
    }
}
