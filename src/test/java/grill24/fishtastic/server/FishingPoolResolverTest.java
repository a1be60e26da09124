/*
 * Tests the fishing pool against fixed weights. level builds a Level in a vanilla biome with a set
 * clock and weather, and NaturalPool.resolveAt or FishingPoolResolver.resolve turns it into a
 * SpeciesContext. weights then reduces that context to item path and weight, so a whole pool can
 * be compared as one map. The cases cover biome, time, moon and rain multipliers, the fingerprint
 * following its inputs, and bait, charm, diamond and affinity effects. The last test checks the
 * boundaries of zones and times of day.
 */
package grill24.fishtastic.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.FishtasticRegistries;
import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.component.BaitEffect;
import grill24.fishtastic.component.CharmEffect;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.ecology.NaturalPool;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

class FishingPoolResolverTest {
    private static final BlockPos POS = new BlockPos(10, 60, 10);

    /**
     * Each call loads the registries through ModLoader.load() and fails at orElseThrow when the
     * biome name is not registered; below, clock 6000 gives the day pool and 18000 the night pool.
     */
    private static Level level(String biome, long clock, boolean raining) {
        Registry<Biome> biomes = ModLoader.load().lookupOrThrow(Registries.BIOME);
        Level level = new Level(ModLoader.load(), biomes.get(Identifier.withDefaultNamespace(biome)).orElseThrow());
        level.setOverworldClockTime(clock);
        level.setWeather(raining, false);
        return level;
    }

    /**
     * Keys are item paths without their namespace; Map.equals ignores order, so the asserts don't
     * depend on the order of the candidates.
     */
    private static Map<String, Integer> weights(FishingPoolResolver.SpeciesContext pool) {
        Map<String, Integer> out = new LinkedHashMap<>();
        pool.candidates().forEach(f -> out.put(f.item().unwrapKey().orElseThrow().identifier().getPath(), f.weight()));
        return out;
    }

    @Test
    void theNaturalPoolFollowsTheProfilesAndItsFingerprintTheInputs() {
        // A river by day: the vanilla fish at their flat weight and the bluegill at 30 x 1.5.
        FishingPoolResolver.SpeciesContext riverDay = NaturalPool.resolveAt(level("river", 6000, false), POS);
        assertEquals(Map.of("cod", 10, "salmon", 10, "tropical_fish", 10, "pufferfish", 10, "bluegill", 45),
                weights(riverDay));
        // Two resolves of equal levels must give equal fingerprints, while moving the clock to
        // night must change it.
        assertEquals(riverDay.fingerprint(), NaturalPool.resolveAt(level("river", 6000, false), POS).fingerprint());

        FishingPoolResolver.SpeciesContext riverNight = NaturalPool.resolveAt(level("river", 18000, false), POS);
        // 15 is the base weight of 30 halved at night, against 45 by day.
        assertEquals(15, weights(riverNight).get("bluegill"));
        assertNotEquals(riverDay.fingerprint(), riverNight.fingerprint());

        // Deep ocean on the first night (full moon), raining: anglerfish 4 x 3 x 2, mackerel 25 x 0.5 x 1.5.
        Map<String, Integer> deep = weights(NaturalPool.resolveAt(level("deep_ocean", 18000, true), POS));
        assertEquals(24, deep.get("anglerfish"));
        // 25 x 0.5 x 1.5 is 18.75; with this giving 19 and 45 ^ 0.75, about 17.4, giving 17 below,
        // weights round to the nearest whole number.
        assertEquals(19, deep.get("mackerel"));
        assertTrue(!deep.containsKey("bluegill") && !deep.containsKey("magma_eel"));
        // topWeighted with a limit of 1 keeps just the heaviest candidate, anglerfish at 24 ahead
        // of mackerel at 19.
        assertEquals(List.of("anglerfish"), FishingPoolResolver.topWeighted(
                NaturalPool.resolveAt(level("deep_ocean", 18000, true), POS), 1).stream()
                .map(f -> f.item().unwrapKey().orElseThrow().identifier().getPath()).toList());
    }

    @Test
    void baitCharmAndDiamondsShapeThePool() {
        Level river = level("river", 6000, false);
        Registry<Item> items = ModLoader.load().lookupOrThrow(Registries.ITEM);
        Registry<FishProfile> profiles = ModLoader.load().lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY);
        // A null charm resolves the plain environment that the next cases reuse; with worms the
        // bluegill's day weight becomes 45 x 1.5 = 67.5, asserted as 68.
        FishingPoolResolver.EnvironmentContext day = FishingPoolResolver.resolveEnvironment(river, POS, null);

        // Worms keep vanilla fish out and raise the mod fish by half.
        assertEquals(Map.of("bluegill", 68), weights(FishingPoolResolver.resolve(items, profiles, day,
                FishingPoolResolver.Inputs.standardWormsBaseline())));

        // A night-forcing charm makes it night, and its bonus applies at night.
        CharmEffect moonCharm = new CharmEffect(true, 1.0F, List.of());
        // The charm gives NIGHT even though the river level's clock of 6000 gives day.
        FishingPoolResolver.EnvironmentContext forced = FishingPoolResolver.resolveEnvironment(river, POS, moonCharm);
        assertEquals(FishProfile.TimeOfDay.NIGHT, forced.timeOfDay());
        // 30 is twice the 15 the bluegill has at night without a charm.
        assertEquals(30, weights(FishingPoolResolver.resolve(items, profiles, forced,
                FishingPoolResolver.Inputs.of(BaitEffect.NO_BAIT, moonCharm, FishingPoolResolver.PersonalEquipment.NEUTRAL)))
                .get("bluegill"));

        // An exclusive pool keeps only its members; full flattening makes every weight 1.
        BaitEffect flat = new BaitEffect(Optional.of(FishtasticItemTags.FISH), 1.0F, 1.0F, List.of());
        assertEquals(Map.of("bluegill", 1), weights(FishingPoolResolver.resolve(items, profiles, day,
                FishingPoolResolver.Inputs.of(flat, null, FishingPoolResolver.PersonalEquipment.NEUTRAL))));

        // A full stack of diamonds flattens by a quarter: 45 ^ 0.75 rounds to 17.
        assertEquals(17, weights(FishingPoolResolver.resolve(items, profiles, day,
                FishingPoolResolver.Inputs.of(BaitEffect.NO_BAIT, null, new FishingPoolResolver.PersonalEquipment(64))))
                .get("bluegill"));

        // An affinity pulls its group and pushes the rest.
        BaitEffect lure = new BaitEffect(Optional.empty(), 1.0F, 0.0F, List.of(
                new BaitEffect.FishGroupAffinity(FishtasticItemTags.FISH, 2.0F, 0.5F, 1.0F)));
        // The affinity doubles the bluegill's day weight, 45 x 2 = 90, and the exact map assert
        // after it requires that no vanilla fish remain under this bait.
        Map<String, Integer> lured = weights(FishingPoolResolver.resolve(items, profiles, day,
                FishingPoolResolver.Inputs.of(lure, null, FishingPoolResolver.PersonalEquipment.NEUTRAL)));
        assertEquals(90, lured.get("bluegill"));
        assertEquals(Map.of("bluegill", 90), lured);
    }

    @Test
    void zonesAndTimesFollowTheirBoundaries() {
        Registry<Biome> biomes = ModLoader.load().lookupOrThrow(Registries.BIOME);
        Holder<Biome> plains = biomes.get(Identifier.withDefaultNamespace("plains")).orElseThrow();
        Holder<Biome> nether = biomes.get(Identifier.withDefaultNamespace("nether_wastes")).orElseThrow();
        Holder<Biome> deep = biomes.get(Identifier.withDefaultNamespace("deep_ocean")).orElseThrow();
        // The third argument is 63 in every case; in plains, height 42 is still CAVE, 43 is
        // already outside every zone, and 104 counts as HIGH_ALTITUDE.
        assertEquals(Set.of(FishProfile.Zone.CAVE), FishProfile.Zone.resolve(plains, 42, 63));
        assertEquals(Set.of(), FishProfile.Zone.resolve(plains, 43, 63));
        assertEquals(Set.of(FishProfile.Zone.HIGH_ALTITUDE), FishProfile.Zone.resolve(plains, 104, 63));
        assertEquals(Set.of(FishProfile.Zone.NETHER), FishProfile.Zone.resolve(nether, 10, 63));
        assertEquals(Set.of(FishProfile.Zone.DEEP_OCEAN), FishProfile.Zone.resolve(deep, 50, 63));
        // Times are read within a 24000-tick day: 25000 gives the same DAY as 1000, and a negative
        // time, -2000, still yields a phase, NIGHT.
        assertEquals(FishProfile.TimeOfDay.DAWN, FishProfile.TimeOfDay.fromGameTime(23000));
        assertEquals(FishProfile.TimeOfDay.DAY, FishProfile.TimeOfDay.fromGameTime(24000 + 1000));
        assertEquals(FishProfile.TimeOfDay.DUSK, FishProfile.TimeOfDay.fromGameTime(12999));
        assertEquals(FishProfile.TimeOfDay.NIGHT, FishProfile.TimeOfDay.fromGameTime(-2000));
    }
}
