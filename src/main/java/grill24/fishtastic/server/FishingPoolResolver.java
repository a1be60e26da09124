/*
 * Builds the weighted list of fish a cast can catch. resolveEnvironment turns a level position and
 * an optional charm into an EnvironmentContext. resolve filters the fish item tag through
 * candidatePool, weights each survivor using bait, charm and the caster's diamond count, and
 * stamps the result with a fingerprint. The fingerprint is a 64-bit hash of a canonical text built
 * from every input and the ordered weights, so a change in any of them normally changes it.
 * topWeighted ranks an already resolved context, and every member is static.
 */
package grill24.fishtastic.server;

import grill24.fishtastic.component.BaitEffect;
import grill24.fishtastic.component.CharmEffect;
import grill24.fishtastic.data.FishMoonPhase;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.ecology.NaturalPool;
import grill24.fishtastic.item.FishtasticFishItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the weighted fishing species pool for a cast's environment and bait, charm and equipment inputs,
 * together with a fingerprint of those inputs and the resulting pool.
 */
public final class FishingPoolResolver {
    private FishingPoolResolver() {
    }

    /** Environmental cast inputs. Contains no world coordinate. */
    public record EnvironmentContext(
            Holder<Biome> biome,
            FishProfile.TimeOfDay timeOfDay,
            FishProfile.WeatherCondition weather,
            FishMoonPhase moonPhase,
            Set<FishProfile.Zone> zones
    ) {
    }

    /**
     * Equipment-sensitive cast inputs: the number of diamonds in the caster's inventory.
     * {@link #NEUTRAL} is the explicit no-equipment baseline.
     */
    public record PersonalEquipment(int inventoryDiamonds) {
        public static final PersonalEquipment NEUTRAL = new PersonalEquipment(0);

        /** The caster's loadout: counts the diamonds among the player's non-equipment items. */
        public static PersonalEquipment fromInventory(Player player) {
            // Sums the counts of every matching non-equipment stack, so stacks of 64 and 3
            // diamonds give 67.
            int diamonds = player.getInventory().getNonEquipmentItems().stream()
                    .filter(stack -> stack.is(Items.DIAMOND))
                    .mapToInt(ItemStack::getCount)
                    .sum();
            return new PersonalEquipment(diamonds);
        }

        /** The caster's loadout via the hook's owner; unowned or non-player hooks are {@link #NEUTRAL}. */
        public static PersonalEquipment fromHookOwner(@Nullable FishingHook hook) {
            // A null hook, a null owner or an owner that is not a Player all fail the instanceof
            // test and give NEUTRAL.
            return hook != null && hook.getOwner() instanceof Player owner ? fromInventory(owner) : NEUTRAL;
        }
    }

    public record WeightedFish(Holder<Item> item, int weight) {
    }

    /**
     * Lure and equipment inputs for a resolution. {@code personalEquipment} is required; use
     * {@link PersonalEquipment#NEUTRAL} for the neutral baseline.
     */
    public record Inputs(
            @Nullable BaitEffect baitEffect,
            @Nullable CharmEffect charmEffect,
            PersonalEquipment personalEquipment
    ) {
        public Inputs {
            // Null equipment throws a NullPointerException here, so fingerprint and resolve read
            // inventoryDiamonds without a null check.
            Objects.requireNonNull(personalEquipment,
                    "personal equipment is always explicit — use PersonalEquipment.NEUTRAL for the neutral baseline");
        }

        /** Bait and charm (both nullable) plus caster equipment. */
        public static Inputs of(
                @Nullable BaitEffect baitEffect,
                @Nullable CharmEffect charmEffect,
                PersonalEquipment personalEquipment
        ) {
            return new Inputs(baitEffect, charmEffect, personalEquipment);
        }

        public static Inputs standardWormsBaseline() {
            // Worms bait, no charm and zero diamonds.
            return new Inputs(BaitEffect.WORMS, null, PersonalEquipment.NEUTRAL);
        }

        /** Whether these inputs allow vanilla fish; see {@link FishingPoolResolver#vanillaAllowed(BaitEffect)}. */
        public boolean vanillaAllowed() {
            return FishingPoolResolver.vanillaAllowed(baitEffect);
        }

        public @Nullable BaitEffect baitEffect() {
            return baitEffect;
        }

        public @Nullable CharmEffect charmEffect() {
            return charmEffect;
        }
    }

    /** Vanilla fish are allowed only with no bait or with {@link BaitEffect#NO_BAIT}. */
    public static boolean vanillaAllowed(@Nullable BaitEffect baitEffect) {
        // Any bait other than NO_BAIT turns vanilla fish off.
        return baitEffect == null || baitEffect.equals(BaitEffect.NO_BAIT);
    }

    /** The cast-time candidate snapshot. */
    public record SpeciesContext(
            EnvironmentContext environment,
            List<WeightedFish> candidates,
            /** Hash of the canonical cast inputs plus the ordered candidate IDs and weights. */
            long fingerprint
    ) {
    }

    /** A session's captured resolution: origin, rod id, inputs and resolved species context. */
    public record SessionSnapshot(Vec3 origin, @Nullable Identifier rodId, Inputs inputs, SpeciesContext species) {
        public @Nullable Identifier rodId() {
            return rodId;
        }
    }

    /** Resolves the environment at {@code pos}; a night-forcing charm overrides the time of day. */
    public static EnvironmentContext resolveEnvironment(Level level, BlockPos pos, @Nullable CharmEffect charmEffect) {
        Holder<Biome> biome = level.getBiome(pos);
        // A charm with forceNightFishing pins NIGHT whatever the clock says; otherwise the time
        // comes from getOverworldClockTime.
        FishProfile.TimeOfDay timeOfDay = charmEffect != null && charmEffect.forceNightFishing()
                ? FishProfile.TimeOfDay.NIGHT
                : FishProfile.TimeOfDay.fromGameTime(level.getOverworldClockTime());
        FishProfile.WeatherCondition weather = FishProfile.WeatherCondition.fromLevel(level, pos);
        FishMoonPhase moonPhase = FishMoonPhase.at(level, pos);
        // Block height and sea level go to NaturalPool.environment together with the other values,
        // and that call builds the returned context.
        return NaturalPool.environment(biome, timeOfDay, weather, moonPhase, pos.getY(), level.getSeaLevel());
    }

    public static List<Holder<Item>> candidatePool(
            Registry<Item> itemRegistry,
            Registry<FishProfile> fishProfileRegistry,
            EnvironmentContext environment,
            @Nullable BaitEffect baitEffect
    ) {
        // Null bait means no exclusive pool.
        Optional<TagKey<Item>> exclusivePool = baitEffect != null
                ? baitEffect.exclusiveFishPool()
                : Optional.empty();
        boolean allowVanilla = vanillaAllowed(baitEffect);

        List<Holder<Item>> pool = new ArrayList<>();
        // Each fish-tag item must pass, in order, the exclusive tag check, the vanilla rule and
        // zone eligibility; with bait other than NO_BAIT only FishtasticFishItem entries can pass.
        for (Holder<Item> holder : itemRegistry.getTagOrEmpty(ItemTags.FISHES)) {
            if (exclusivePool.isPresent() && !holder.is(exclusivePool.get())) {
                continue;
            }

            if (!allowVanilla && !(holder.value() instanceof FishtasticFishItem)) {
                continue;
            }

            if (FishtasticFishItem.isZoneEligible(holder, fishProfileRegistry, environment.zones())) {
                pool.add(holder);
            }
        }

        // Immutable copy in tag iteration order, which resolve and the fingerprint both keep.
        return List.copyOf(pool);
    }

    public static SpeciesContext resolve(
            Registry<Item> itemRegistry,
            Registry<FishProfile> fishProfileRegistry,
            EnvironmentContext environment,
            Inputs inputs
    ) {
        List<Holder<Item>> pool = candidatePool(itemRegistry, fishProfileRegistry, environment, inputs.baitEffect());
        List<WeightedFish> candidates = new ArrayList<>(pool.size());
        for (Holder<Item> item : pool) {
            // Zero or negative weights stay in the candidate list here; only topWeighted drops
            // them.
            int weight = FishtasticFishItem.getFishingLootWeight(
                    item,
                    fishProfileRegistry,
                    environment,
                    inputs.baitEffect(),
                    inputs.charmEffect(),
                    inputs.personalEquipment().inventoryDiamonds()
            );
            candidates.add(new WeightedFish(item, weight));
        }

        List<WeightedFish> ordered = List.copyOf(candidates);
        // The fingerprint hashes the candidates in this order, so reordering or reweighting them
        // changes the hash input.
        return new SpeciesContext(environment, ordered, fingerprint(environment, inputs, ordered));
    }

    /** The top {@code count} positive-weight candidates by descending weight; ties keep candidate order. */
    public static List<WeightedFish> topWeighted(SpeciesContext context, int count) {
        // Zero or negative counts return an empty list before any copying or sorting.
        if (count <= 0) {
            return List.of();
        }

        List<WeightedFish> ranked = new ArrayList<>(context.candidates());
        ranked.removeIf(candidate -> candidate.weight() <= 0);
        // List.sort is stable, so ties keep candidate order: weights [5, 0, 8, 5] with count 2
        // drop the 0 and return the 8 and then the first 5.
        ranked.sort(Comparator.comparingInt(WeightedFish::weight).reversed());
        // The bound is capped at the list size, so asking for more than exist returns every
        // positive candidate.
        return List.copyOf(ranked.subList(0, Math.min(count, ranked.size())));
    }

    /** Hashes the resolved inputs and the ordered weighted pool. */
    private static long fingerprint(EnvironmentContext environment, Inputs inputs, List<WeightedFish> candidates) {
        StringBuilder canonical = new StringBuilder(256);
        // A keyless biome holder writes its identity hash instead, which matches only for that
        // same holder object within one run.
        canonical.append("biome=").append(environment.biome().unwrapKey()
                .map(key -> key.identifier().toString())
                .orElseGet(() -> "<direct:" + System.identityHashCode(environment.biome()) + ">"));
        canonical.append("|time=").append(environment.timeOfDay());
        canonical.append("|weather=").append(environment.weather());
        canonical.append("|moon=").append(environment.moonPhase());
        canonical.append("|zones=");
        // Zones are sorted by enum name, each followed by a comma, so zones B and A always append
        // "A,B,".
        environment.zones().stream().map(Enum::name).sorted().forEach(zone -> canonical.append(zone).append(','));

        // "<null>" keeps a missing bait or charm distinct from a present one, whose text always
        // starts with a pool id or "-".
        canonical.append("|bait=").append(baitFields(inputs.baitEffect()));
        canonical.append("|charm=").append(charmFields(inputs.charmEffect()));
        // The explicit caster equipment that conditions the draw (always present — Inputs is non-nullable here).
        canonical.append("|diamonds=").append(inputs.personalEquipment().inventoryDiamonds());
        canonical.append("|pool=");
        // Each candidate adds "id:weight,", with "<unknown>" for a holder that has no key.
        for (WeightedFish candidate : candidates) {
            canonical.append(candidate.item().unwrapKey()
                            .map(key -> key.identifier().toString())
                            .orElse("<unknown>"))
                    .append(':')
                    .append(candidate.weight())
                    .append(',');
        }

        return fnv1a64(canonical);
    }

    private static String baitFields(@Nullable BaitEffect bait) {
        if (bait == null) {
            return "<null>";
        }

        StringBuilder fields = new StringBuilder(128);
        // "-" when the bait has no exclusive pool.
        fields.append(bait.exclusiveFishPool().map(TagKey::location).map(Object::toString).orElse("-"));
        appendFloat(fields, bait.modFishMultiplier());
        appendFloat(fields, bait.rarityFlattening());
        appendAffinities(fields, bait.fishGroupAffinities());
        return fields.toString();
    }

    private static String charmFields(@Nullable CharmEffect charm) {
        if (charm == null) {
            return "<null>";
        }

        StringBuilder fields = new StringBuilder(128);
        appendFloat(fields, charm.nightMultiplierBonus());
        appendAffinities(fields, charm.fishGroupAffinities());
        return fields.toString();
    }

    private static void appendAffinities(StringBuilder out, List<BaitEffect.FishGroupAffinity> affinities) {
        for (BaitEffect.FishGroupAffinity affinity : affinities) {
            out.append(';').append(affinity.group().location());
            appendFloat(out, affinity.multiplier());
            appendFloat(out, affinity.nonMemberMultiplier());
            appendFloat(out, affinity.rarityExponent());
        }
    }

    private static void appendFloat(StringBuilder out, float value) {
        // Writes the raw IEEE 754 bits in hex, so the text is exact and locale-free: 1.0F becomes
        // "3f800000", and 0.0F and -0.0F differ.
        out.append(';').append(Integer.toHexString(Float.floatToIntBits(value)));
    }

    private static long fnv1a64(CharSequence input) {
        long hash = 0xcbf29ce484222325L;
        // Each 16-bit char is XORed in and then multiplied, with the long multiplication wrapping
        // on overflow, as FNV-1a does per unit.
        for (int i = 0; i < input.length(); i++) {
            hash ^= input.charAt(i);
            hash *= 0x100000001b3L;
        }

        return hash;
    }
}
