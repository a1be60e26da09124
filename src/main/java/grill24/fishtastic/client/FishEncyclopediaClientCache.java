package grill24.fishtastic.client;

import grill24.fishtastic.network.FishEncyclopediaSyncPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** This client's copy of the player's encyclopedia, as the server last synced it. */
public final class FishEncyclopediaClientCache {
    private static final Map<Identifier, FishEncyclopediaSyncPacket.Entry> ENTRIES = new HashMap<>();
    /**
     * False before the first sync and again after reset, so callers can tell an empty copy from
     * one never synced.
     */
    private static boolean synced;

    private FishEncyclopediaClientCache() {
    }

    /** A full sync replaces the copy; a partial one updates the species it carries. */
    public static void update(FishEncyclopediaSyncPacket packet) {
        if (packet.full()) {
            // Any species left out of a full sync is dropped from the copy.
            ENTRIES.clear();
        }
        // A later entry for the same species replaces the earlier one.
        packet.entries().forEach(entry -> ENTRIES.put(entry.species(), entry));
        synced = true;
    }

    public static boolean hasSynced() {
        return synced;
    }

    /** Whether the player has caught or observed the species. */
    public static boolean isDiscovered(Identifier species) {
        FishEncyclopediaSyncPacket.Entry entry = ENTRIES.get(species);
        // A species missing from the copy counts as undiscovered.
        return entry != null && (entry.catches() > 0 || entry.observed());
    }

    public static int getCatchCount(Identifier species) {
        FishEncyclopediaSyncPacket.Entry entry = ENTRIES.get(species);
        return entry == null ? 0 : entry.catches();
    }

    public static void reset() {
        ENTRIES.clear();
        synced = false;
    }
}
