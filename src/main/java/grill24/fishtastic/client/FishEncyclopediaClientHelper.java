package grill24.fishtastic.client;

import grill24.FishtasticRegistries;
import grill24.fishtastic.data.FishProfile;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

/** Reads the fish profiles the client knows, for the encyclopedia and the companion screens. */
public final class FishEncyclopediaClientHelper {
    private FishEncyclopediaClientHelper() {
    }

    /** Every fish profile, ordered by species id. */
    public static List<Map.Entry<ResourceKey<FishProfile>, FishProfile>> getAllFishProfilesSorted(RegistryAccess access) {
        // Sorts by the full id string with the namespace first, so fishtastic:bluegill comes
        // before fishtastic:mackerel, and throws if the registry is absent.
        return access.lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY).entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().identifier().toString()))
                .toList();
    }
}
