package grill24.fishtastic.client;

import grill24.fishtastic.server.PlayerQuestState;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * This client's copy of the player's quest state, as the server last synced it. Only the companion
 * bonds are read on this client; the rest of the sync has no reader here.
 */
public final class QuestClientCache {
    private static List<Identifier> unlockedCompanions = List.of();

    private QuestClientCache() {
    }

    /**
     * Keeps only the companion list. The other arguments are dropped.
     */
    public static void update(Map<Identifier, PlayerQuestState.QuestProgress> questProgress, int tokenBalance,
                              List<Identifier> triggeringItems, Map<Identifier, Integer> purchaseCounts, int cleanupGoal,
                              long serverGameTime, Optional<Identifier> baitDepletedItem, List<Identifier> firstCatchItems,
                              int shopRefreshCount, long shopRefreshNonce, boolean freeShopRerollAvailable,
                              List<Identifier> unlocked, List<Identifier> newlyUnlockedCompanions) {
        // Copied, so later changes to the caller's list do not show here. A null list or element
        // throws.
        unlockedCompanions = List.copyOf(unlocked);
    }

    public static boolean isBondUnlocked(Identifier species) {
        return unlockedCompanions.contains(species);
    }

    public static List<Identifier> getUnlockedCompanions() {
        // The copy is immutable, so callers cannot change it.
        return unlockedCompanions;
    }

    /**
     * Until the next update, every bond reads as locked.
     */
    public static void reset() {
        unlockedCompanions = List.of();
    }
}
