/*
 * Keeps each player's companion party, keyed by UUID, in one server-wide saved-data object that
 * the server writes out once it is marked dirty. The codec pair maps a single "parties" object
 * with UUID-string keys to and from the map, so loading builds an instance from the decoded map
 * while a fresh world uses the empty constructor. Callers reach the instance through getOrCreate,
 * then read with get and write with set.
 */
package grill24.fishtastic.companion.forge;

import com.mojang.serialization.Codec;

import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.util.Ids;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Server-side persistent storage for all players' active companion parties.
 * Stored in the server's data storage.
 *
 * Accessed on the server via {@link #getOrCreate(MinecraftServer)}.
 * Modified via {@link #set(UUID, CompanionParty)}.
 */
public final class CompanionPartySavedData extends SavedData {

    private static final Codec<Map<UUID, CompanionParty>> PARTY_MAP_CODEC =
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, CompanionParty.CODEC)
                    .fieldOf("parties").codec();

    private static final Codec<CompanionPartySavedData> CODEC =
            PARTY_MAP_CODEC.xmap(CompanionPartySavedData::new, d -> d.parties);

    public static final SavedDataType<CompanionPartySavedData> TYPE = new SavedDataType<>(
            Ids.of("fishtastic", "companion_parties"),
            CompanionPartySavedData::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    /**
     * Empty parties are never stored: set removes them, and get reports a missing entry as
     * CompanionParty.EMPTY.
     */
    private final Map<UUID, CompanionParty> parties = new HashMap<>();

    private CompanionPartySavedData() {}

    private CompanionPartySavedData(Map<UUID, CompanionParty> loaded) {
        this.parties.putAll(loaded);
    }

    public static CompanionPartySavedData getOrCreate(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    public CompanionParty get(UUID playerId) {
        return parties.getOrDefault(playerId, CompanionParty.EMPTY);
    }

    /** Updates the party for the given player and marks the data dirty. */
    public void set(UUID playerId, CompanionParty party) {
        if (party.isEmpty()) {
            // Marks dirty only when an entry was actually dropped, so clearing an already-absent
            // party writes nothing.
            if (parties.remove(playerId) != null) setDirty();
        } else {
            parties.put(playerId, party);
            setDirty();
        }
    }
}
