/*
 * Persists, with the world, each player's catch count per species, the species they observed in
 * first-observed order, and their quest state, as a "players" map from UUID strings to records. A
 * player is turned into a storage key by resolvePlayerKey, which prefers their UUID but reuses the
 * key of a stored record with their name. The read methods take such a key and never create a
 * record. setCatchCount, recordObservation and clearObserved create or change records and mark the
 * data dirty when they change something, so the server saves it.
 */
package grill24.fishtastic.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import grill24.fishtastic.util.Ids;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * What each player has caught and observed, and their quest state, kept with the server's world.
 * Players are stored under a key: their UUID, or the key already stored under their name.
 */
public final class FishCatchSavedData extends SavedData {
    /** How many of one species a player has caught. */
    public record PersonalCatchCountEntry(Identifier fishType, int totalCatches) {
    }

    /** Most caught first, then by species id. */
    public static final Comparator<PersonalCatchCountEntry> PERSONAL_CATCH_COUNT_DESC =
            Comparator.comparingInt(PersonalCatchCountEntry::totalCatches).reversed()
                    .thenComparing(entry -> entry.fishType().toString());

    /** One player's record. */
    private static final class PlayerRecord {
        /**
         * Each field is optional with an empty default, so a record missing any part still
         * decodes, and a missing quests field becomes a fresh PlayerQuestState. Encoding always
         * writes quests and writes observed as a list in insertion order.
         */
        static final Codec<PlayerRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("name", "").forGetter(r -> r.name),
                Codec.unboundedMap(Identifier.CODEC, Codec.INT).optionalFieldOf("catches", Map.of())
                        .forGetter(r -> r.catches),
                Identifier.CODEC.listOf().optionalFieldOf("observed", List.of()).forGetter(r -> List.copyOf(r.observed)),
                PlayerQuestState.CODEC.optionalFieldOf("quests").forGetter(r -> Optional.of(r.quests))
        ).apply(i, (name, catches, observed, quests) -> {
            // Decoded values are copied into the record's own HashMap and LinkedHashSet, so later
            // puts, adds and removes act on these collections; duplicate ids in the observed list
            // collapse to one.
            PlayerRecord record = new PlayerRecord();
            record.name = name;
            record.catches.putAll(catches);
            record.observed.addAll(observed);
            record.quests = quests.orElseGet(PlayerQuestState::new);
            return record;
        }));

        /**
         * Empty until a name is stored; resolvePlayerKey compares profile names against this
         * value.
         */
        String name = "";
        final Map<Identifier, Integer> catches = new HashMap<>();
        /**
         * Insertion order gives observed() its first-observed order, and rejecting duplicates
         * gives recordObservation its false result.
         */
        final Set<Identifier> observed = new LinkedHashSet<>();
        PlayerQuestState quests = new PlayerQuestState();
    }

    /**
     * xmap decodes by copying the map into a new instance and encodes by handing over the live
     * players map.
     */
    public static final Codec<FishCatchSavedData> CODEC = Codec.unboundedMap(UUIDUtil.STRING_CODEC, PlayerRecord.CODEC)
            .fieldOf("players").codec().xmap(FishCatchSavedData::new, data -> data.players);

    /**
     * The no-argument constructor serves a world without saved data, the codec serves loading, and
     * the LEVEL data fix type is applied to the stored form.
     */
    public static final SavedDataType<FishCatchSavedData> TYPE = new SavedDataType<>(
            Ids.of("fishtastic", "fish_catches"),
            FishCatchSavedData::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private final Map<UUID, PlayerRecord> players = new HashMap<>();

    private FishCatchSavedData() {
    }

    private FishCatchSavedData(Map<UUID, PlayerRecord> loaded) {
        // Copies the decoded entries into this instance's own HashMap.
        players.putAll(loaded);
    }

    public static FishCatchSavedData getOrCreate(MinecraftServer server) {
        // The server's data storage returns its existing instance when it has one, so every caller
        // on one server shares the same object.
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    /** The key the player's data is stored under: their UUID, or the key a record with their name has. */
    public UUID resolvePlayerKey(ServerPlayer player) {
        // A record under the UUID wins. Otherwise a record whose stored name equals the profile
        // name is reused: a record under key A named "Alex" is returned for a player whose UUID is
        // B and whose name is "Alex". When several records share a name, HashMap iteration order
        // decides which one is returned.
        if (players.containsKey(player.getUUID())) {
            return player.getUUID();
        }
        String name = player.getGameProfile().name();
        for (Map.Entry<UUID, PlayerRecord> entry : players.entrySet()) {
            if (entry.getValue().name.equals(name)) {
                return entry.getKey();
            }
        }
        // With no match the player's own UUID is returned even though nothing is stored under it,
        // so writers create the record there.
        return player.getUUID();
    }

    private PlayerRecord record(UUID key) {
        // Creates an empty record on first use; this alone does not mark the data dirty.
        return players.computeIfAbsent(key, k -> new PlayerRecord());
    }

    public PlayerQuestState getOrCreateQuestState(ServerPlayer player) {
        PlayerRecord record = record(resolvePlayerKey(player));
        // Keeps the stored name equal to the current profile name, which is what the name fallback
        // in resolvePlayerKey matches.
        record.name = player.getGameProfile().name();
        return record.quests;
    }

    public int getCatchCount(UUID key, Identifier species) {
        PlayerRecord record = players.get(key);
        // A missing record or species reads as 0.
        return record == null ? 0 : record.catches.getOrDefault(species, 0);
    }

    public void setCatchCount(UUID key, String playerName, Identifier species, int count) {
        PlayerRecord record = record(key);
        record.name = playerName;
        // A zero count removes the entry, so stored counts are never zero and
        // getPersonalCatchCounts does not list that species. Negative counts are stored as given.
        if (count == 0) {
            record.catches.remove(species);
        } else {
            record.catches.put(species, count);
        }
        setDirty();
    }

    public List<PersonalCatchCountEntry> getPersonalCatchCounts(UUID key, Comparator<PersonalCatchCountEntry> order) {
        PlayerRecord record = players.get(key);
        if (record == null) {
            return List.of();
        }
        // Builds a new list on each call, ordered by the given comparator; a player without a
        // record gets an empty list.
        return record.catches.entrySet().stream()
                .map(e -> new PersonalCatchCountEntry(e.getKey(), e.getValue()))
                .sorted(order)
                .toList();
    }

    public boolean hasObserved(UUID key, Identifier species) {
        PlayerRecord record = players.get(key);
        return record != null && record.observed.contains(species);
    }

    /** The species the player has observed, in the order they were observed. */
    public List<Identifier> observed(UUID key) {
        PlayerRecord record = players.get(key);
        // Returns a copy, so callers cannot change the stored set.
        return record == null ? List.of() : List.copyOf(record.observed);
    }

    /** Records an observation; false when it was already recorded. */
    public boolean recordObservation(UUID key, Identifier species) {
        // The add returns false when the species is already present, and then the data is not
        // marked dirty.
        if (!record(key).observed.add(species)) {
            return false;
        }
        setDirty();
        return true;
    }

    /** Forgets every observation of the player; returns how many there were. */
    public int clearObserved(UUID key) {
        PlayerRecord record = players.get(key);
        // When nothing is cleared, the data is not marked dirty.
        if (record == null || record.observed.isEmpty()) {
            return 0;
        }
        int cleared = record.observed.size();
        record.observed.clear();
        setDirty();
        return cleared;
    }
}
