/*
 * Serializes a player's quest state to the client in one payload with a hand-written codec.
 * sendToPlayer reads PlayerQuestState from FishCatchSavedData and fills the fields. The encoder
 * writes them in record order using the shared IDS, PROGRESS, COUNTS and OPTIONAL_ID codecs, and
 * the decoder reads them back in that same order. On the client, the decoded packet goes to the
 * registered handler inside queued work.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.data.ShopEntry;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.PlayerQuestState;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server to client: the player's quest state: quest progress, tokens, the day's shop, companion bonds,
 * and the fishing hints (trigger items, cleanup goal, used-up bait, first catches) the fishing game sets.
 */
public record QuestSyncPacket(
        Map<Identifier, PlayerQuestState.QuestProgress> questProgress,
        int tokenBalance,
        List<Identifier> triggeringItems,
        Map<Identifier, Integer> purchaseCounts,
        int cleanupGoal,
        long serverGameTime,
        Optional<Identifier> baitDepletedItem,
        List<Identifier> firstCatchItems,
        int shopRefreshCount,
        long shopRefreshNonce,
        boolean freeShopRerollAvailable,
        List<Identifier> unlockedCompanions,
        List<Identifier> newlyUnlockedCompanions) implements CustomPacketPayload {
    public static final Type<QuestSyncPacket> TYPE = new Type<>(Fishtastic.id("quest_sync"));

    /**
     * Identifier lists capped at 4096 by the list codec, shared by the four list fields.
     */
    private static final StreamCodec<ByteBuf, List<Identifier>> IDS =
            Identifier.STREAM_CODEC.apply(ByteBufCodecs.list(4096));

    /**
     * Builds a map codec that writes a VarInt size, then key and value pairs. Decoding fills a
     * LinkedHashMap, so the client sees entries in the sender's iteration order. A map with 2
     * entries writes 2, then id, value, id, value.
     */
    private static <V> StreamCodec<RegistryFriendlyByteBuf, Map<Identifier, V>> map(StreamCodec<? super RegistryFriendlyByteBuf, V> values) {
        return StreamCodec.of((buf, map) -> {
            buf.writeVarInt(map.size());
            map.forEach((key, value) -> {
                Identifier.STREAM_CODEC.encode(buf, key);
                values.encode(buf, value);
            });
        }, buf -> {
            Map<Identifier, V> map = new LinkedHashMap<>();
            // Counts down from the size read, so a size of 0 or less leaves the map empty.
            for (int i = buf.readVarInt(); i > 0; i--) {
                map.put(Identifier.STREAM_CODEC.decode(buf), values.decode(buf));
            }
            return map;
        });
    }

    /**
     * Each progress entry is two booleans, completed then claimed. The decoder reads them in that
     * order because Java evaluates constructor arguments left to right.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Map<Identifier, PlayerQuestState.QuestProgress>> PROGRESS =
            map(StreamCodec.of((buf, p) -> buf.writeBoolean(p.completed()).writeBoolean(p.claimed()),
                    buf -> new PlayerQuestState.QuestProgress(buf.readBoolean(), buf.readBoolean())));
    private static final StreamCodec<RegistryFriendlyByteBuf, Map<Identifier, Integer>> COUNTS = map(ByteBufCodecs.VAR_INT);
    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<Identifier>> OPTIONAL_ID =
            ByteBufCodecs.optional(Identifier.STREAM_CODEC);

    /**
     * Encoder and decoder must list the fields in the same order. The decoder builds the record
     * from constructor arguments, evaluated left to right, so each read lines up with the matching
     * write. A new field has to go at the same position in both.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                PROGRESS.encode(buf, p.questProgress());
                buf.writeVarInt(p.tokenBalance());
                IDS.encode(buf, p.triggeringItems());
                COUNTS.encode(buf, p.purchaseCounts());
                buf.writeVarInt(p.cleanupGoal());
                // Game time and the refresh nonce are VarLongs; the counts and balance are
                // VarInts.
                buf.writeVarLong(p.serverGameTime());
                OPTIONAL_ID.encode(buf, p.baitDepletedItem());
                IDS.encode(buf, p.firstCatchItems());
                buf.writeVarInt(p.shopRefreshCount());
                buf.writeVarLong(p.shopRefreshNonce());
                buf.writeBoolean(p.freeShopRerollAvailable());
                IDS.encode(buf, p.unlockedCompanions());
                IDS.encode(buf, p.newlyUnlockedCompanions());
            },
            buf -> new QuestSyncPacket(PROGRESS.decode(buf), buf.readVarInt(), IDS.decode(buf), COUNTS.decode(buf),
                    buf.readVarInt(), buf.readVarLong(), OPTIONAL_ID.decode(buf), IDS.decode(buf), buf.readVarInt(),
                    buf.readVarLong(), buf.readBoolean(), IDS.decode(buf), IDS.decode(buf)));

    @FunctionalInterface
    public interface ClientHandler {
        void handle(QuestSyncPacket packet);
    }

    /**
     * One static slot, replaced by each registerClientHandler call. It is null until then, and
     * packets are dropped while it is.
     */
    private static ClientHandler clientHandler;

    public static void registerClientHandler(ClientHandler handler) {
        clientHandler = handler;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(QuestSyncPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            if (clientHandler != null) {
                clientHandler.handle(packet);
            }
        });
    }

    /**
     * Sends the player's quest state. This program has no fishing game, so nothing sets trigger items,
     * a cleanup goal, used-up bait or first catches: they go as empty.
     */
    public static void sendToPlayer(ServerPlayer player, FishCatchSavedData data) {
        // Every field below comes from this state or from ShopEntry, except the empty fishing-game
        // values and the game time, which is read from the player's level.
        PlayerQuestState state = data.getOrCreateQuestState(player);
        // The free reroll flag is true only when ShopEntry.refreshCost for the current refresh
        // count is 0. takeNewlyUnlockedCompanions is called once per send.
        FishtasticTransport.sendToPlayer(player, new QuestSyncPacket(
                state.questProgress(),
                state.tokenBalance(),
                List.of(),
                state.purchaseCounts(),
                0,
                player.level().getGameTime(),
                Optional.empty(),
                List.of(),
                state.getShopRefreshCount(),
                state.shopRefreshNonce(),
                ShopEntry.refreshCost(state.getShopRefreshCount()) == 0,
                state.unlockedCompanions(),
                state.takeNewlyUnlockedCompanions()));
    }
}
