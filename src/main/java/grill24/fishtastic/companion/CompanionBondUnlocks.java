/*
 * Unlocks companion bonds for a player through two triggers that write to one ledger in
 * PlayerQuestState. The first is a personal catch count that meets every encyclopedia reward
 * section threshold, and the second is a quest that is completed or claimed. refresh runs the
 * catch pass and then the quest pass, and collects each species for which unlockCompanionBond
 * returns true. Only when that list is non-empty does it mark the saved data dirty and notify the
 * tutorial manager.
 */
package grill24.fishtastic.companion;

import grill24.FishtasticRegistries;
import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.data.EncyclopediaRewardSection;
import grill24.fishtastic.data.EncyclopediaTiers;
import grill24.fishtastic.data.FishEncyclopediaEntry;
import grill24.fishtastic.data.Quest;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.PlayerQuestState;
import grill24.fishtastic.tutorial.CompanionTutorialManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Unlocks companion bonds for a player, either from completed encyclopedia
 * catch tiers or from completed quests.
 */
public final class CompanionBondUnlocks {
    private CompanionBondUnlocks() {}

    /**
     * Unlocks every species the player already qualifies for and returns the
     * species newly unlocked. A second call unlocks nothing.
     */
    public static List<Identifier> refresh(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Without a server there is no saved data to read, so nothing is unlocked and an empty
        // list comes back.
        if (server == null) {
            return List.of();
        }

        FishCatchSavedData data = FishCatchSavedData.getOrCreate(server);
        PlayerQuestState state = data.getOrCreateQuestState(player);
        UUID key = data.resolvePlayerKey(player);
        List<Identifier> newly = new ArrayList<>();

        // Entries arrive in descending catch-count order, so species found by the catch pass
        // appear in that order at the front of the returned list.
        for (FishCatchSavedData.PersonalCatchCountEntry entry : data.getPersonalCatchCounts(key, FishCatchSavedData.PERSONAL_CATCH_COUNT_DESC)) {
            Identifier species = entry.fishType();
            // Unlisted species never unlock through catches, but a quest naming one can still
            // unlock it in the second pass.
            if (state.isCompanionBondUnlocked(species) || isUnlisted(species)) {
                continue;
            }

            FishEncyclopediaEntry.UnlockThresholds thresholds = EncyclopediaTiers.thresholdsFor(server.registryAccess(), species);
            // The species is added only when unlockCompanionBond returns true, so a species
            // already in the ledger is not reported twice.
            if (isEntryComplete(entry.totalCatches(), thresholds) && state.unlockCompanionBond(species)) {
                newly.add(species);
            }
        }

        // Quest-gated companions unlock off the quest board instead.
        // The bond ledger is shared; only the trigger differs.
        for (Identifier species : questUnlockedSpecies(server, state, key)) {
            if (state.unlockCompanionBond(species)) {
                newly.add(species);
            }
        }

        // setDirty and the tutorial call run at most once per refresh, however many species were
        // unlocked.
        if (!newly.isEmpty()) {
            data.setDirty();
            CompanionTutorialManager.onBondUnlocked(player);
        }
        return newly;
    }

    /** Companion species unlocked by quests the player has completed or claimed. */
    private static List<Identifier> questUnlockedSpecies(MinecraftServer server, PlayerQuestState state, UUID key) {
        Registry<Quest> questRegistry;
        try {
            // lookupOrThrow throws when the quest registry is absent, and any exception here
            // returns an empty list instead of failing refresh.
            questRegistry = server.registryAccess().lookupOrThrow(FishtasticRegistries.QUEST_REGISTRY_KEY);
        } catch (Exception ignored) {
            return List.of();  // registry not present - catch unlocks still apply
        }

        return questUnlockedSpecies(questRegistry,
                id -> {
                    PlayerQuestState.QuestProgress progress = state.getProgress(id);
                    // A claimed quest still counts as done.
                    return progress.completed() || progress.claimed();
                },
                state::isCompanionBondUnlocked);
    }

    /** Companion species earned by done quests, skipping those already unlocked. */
    public static List<Identifier> questUnlockedSpecies(
            Registry<Quest> questRegistry,
            Predicate<ResourceKey<Quest>> done,
            Predicate<Identifier> alreadyUnlocked) {
        List<Identifier> newly = new ArrayList<>();
        // Each done quest adds at most one species. Two quests naming the same species both add it
        // here, and refresh's check on unlockCompanionBond stops it being reported twice.
        for (Map.Entry<ResourceKey<Quest>, Quest> entry : questRegistry.entrySet()) {
            if (!done.test(entry.getKey())) {
                continue;
            }
            Quest.companionUnlockedBy(entry.getValue(), true, false)
                    .filter(species -> !alreadyUnlocked.test(species))
                    .ifPresent(newly::add);
        }
        return newly;
    }

    /**
     * The count must reach every section's threshold, which in effect means the largest one. With
     * thresholds of 1, 5 and 20, a count of 19 fails at 20 and returns false, while a count of 20
     * returns true.
     */
    public static boolean isEntryComplete(int count, FishEncyclopediaEntry.UnlockThresholds thresholds) {
        for (EncyclopediaRewardSection section : EncyclopediaRewardSection.values()) {
            if (count < section.threshold(thresholds)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUnlisted(Identifier species) {
        // An id that is not a registered item maps to false, so it is treated as listed.
        return BuiltInRegistries.ITEM.getOptional(species)
                .map(item -> item.builtInRegistryHolder().is(FishtasticItemTags.UNLISTED_FISH))
                .orElse(false);
    }
}
