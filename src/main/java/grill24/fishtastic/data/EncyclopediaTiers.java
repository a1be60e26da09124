/*
 * Finds a species' unlock thresholds in the encyclopedia registry. It falls back to 1, 5 and 20
 * catches when the registry is not present or has no entry for the species.
 */
package grill24.fishtastic.data;

import grill24.FishtasticRegistries;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;

/** The unlock thresholds of a species: its encyclopedia entry's, or the default ones. */
public final class EncyclopediaTiers {
    /**
     * Bronze after 1 catch, silver after 5 and gold after 20.
     */
    private static final FishEncyclopediaEntry.UnlockThresholds DEFAULT =
            new FishEncyclopediaEntry.UnlockThresholds(1, 5, 20);

    private EncyclopediaTiers() {
    }

    public static FishEncyclopediaEntry.UnlockThresholds thresholdsFor(RegistryAccess access, Identifier species) {
        // The default is used when either lookup comes back empty; a found entry always supplies
        // its own thresholds.
        return access.lookup(FishtasticRegistries.FISH_ENCYCLOPEDIA_ENTRY_REGISTRY_KEY)
                .flatMap(registry -> registry.getOptional(species))
                .map(entry -> entry.thresholds())
                .orElse(DEFAULT);
    }
}
