/*
 * Checks that fish profiles load into the registry access returned by ModLoader.load and that
 * FishProfile.CODEC rejects unknown names. The first test reads shipped values and the load error
 * map. The second parses inline JSON through RegistryOps built on the loaded registries, so biome
 * names resolve. It then checks the defaults and an encode and parse round trip.
 */
package grill24.fishtastic.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import grill24.FishtasticRegistries;
import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.school.VisitShape;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

class FishProfileLoadingTest {
    @Test
    void shippedProfilesLoadAndAMalformedOneIsReportedNotLoaded() {
        Registry<FishProfile> profiles = ModLoader.load().lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY);
        // The key set must be exactly these four, so broken_fish, checked at the end, is absent
        // rather than present in any form.
        assertEquals(Set.of(Fishtastic.id("bluegill"), Fishtastic.id("mackerel"), Fishtastic.id("anglerfish"),
                Fishtastic.id("magma_eel")), profiles.keySet());

        FishProfile anglerfish = profiles.getValue(Fishtastic.id("anglerfish"));
        assertEquals(4, anglerfish.weight());
        assertEquals(Set.of(FishProfile.Zone.DEEP_OCEAN), anglerfish.zones());
        assertEquals(60.0F, anglerfish.size().mean());
        assertInstanceOf(FishAnimationConfig.BellyDown.class, anglerfish.animation().orElseThrow());
        assertEquals(FishMoonPhase.FULL_MOON, anglerfish.moonWeights().get(0).phase());
        // Without a visit shape the weight decides: 30 is a school, 4 a lone fish.
        assertEquals(VisitShape.SCHOOL, profiles.getValue(Fishtastic.id("bluegill")).visitShape());
        assertEquals(VisitShape.SOLITARY, anglerfish.visitShape());

        Registry<Biome> biomes = ModLoader.load().lookupOrThrow(Registries.BIOME);
        // The first mackerel biome weight must match deep_ocean but not ocean, so its biome set is
        // resolved to specific entries of the loaded biome registry.
        FishProfile.BiomeWeight deep = profiles.getValue(Fishtastic.id("mackerel")).biomeWeights().get(0);
        assertTrue(deep.biome().contains(biomes.get(net.minecraft.resources.Identifier.withDefaultNamespace("deep_ocean")).orElseThrow()));
        assertFalse(deep.biome().contains(biomes.get(net.minecraft.resources.Identifier.withDefaultNamespace("ocean")).orElseThrow()));

        // A failed profile is kept in LOAD_ERRORS under its own id, with a message naming the bad
        // field, here weight.
        assertTrue(ModLoader.LOAD_ERRORS.get(Fishtastic.id("broken_fish")).contains("weight"));
        assertFalse(profiles.containsKey(Fishtastic.id("broken_fish")));
    }

    @Test
    void unknownNamesAndReferencesAreErrors() {
        RegistryOps<com.google.gson.JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, ModLoader.load());
        // Each of the next three inputs is well formed apart from one unknown name: the zone lake,
        // the biome minecraft:moon and the animation type wriggle. Each must give an error rather
        // than a partial profile.
        assertTrue(FishProfile.CODEC.parse(ops, JsonParser.parseString(
                "{\"weight\": 1, \"zones\": [\"lake\"], \"size\": {\"mean\": 1}}")).isError());
        assertTrue(FishProfile.CODEC.parse(ops, JsonParser.parseString(
                "{\"weight\": 1, \"zones\": [], \"size\": {\"mean\": 1},"
                        + " \"biome_weights\": [{\"biome\": \"minecraft:moon\", \"multiplier\": 2}]}")).isError());
        assertTrue(FishProfile.CODEC.parse(ops, JsonParser.parseString(
                "{\"weight\": 1, \"zones\": [], \"size\": {\"mean\": 1}, \"animation\": {\"type\": \"wriggle\"}}")).isError());
        // Only weight, zones and size are given, so the cruise tier and visit shape come from
        // defaults. The tier is NORMAL, and weight 9 gives LOOSE_GROUP, between the lone fish at 4
        // and the school at 30 above.
        var lean = FishProfile.CODEC.parse(ops, JsonParser.parseString(
                "{\"weight\": 9, \"zones\": [\"cave\"], \"size\": {\"mean\": 3}}")).getOrThrow();
        assertEquals(FishProfile.CruiseTier.NORMAL, lean.cruiseTier());
        assertEquals(VisitShape.LOOSE_GROUP, lean.visitShape());
        // Encoding and parsing again must give an equal record, so the defaulted fields encode to
        // values the codec reads back the same.
        assertEquals(lean, FishProfile.CODEC.parse(ops, FishProfile.CODEC.encodeStart(ops, lean).getOrThrow()).getOrThrow());
    }
}
