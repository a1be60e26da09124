/*
 * Builds and sends a player's encyclopedia entries from FishCatchSavedData. The full sendToPlayer
 * gathers every species with a catch record or an observation, and the partial one takes a
 * caller's list. Both go through entries, which reads the catch count, observed flag and claimed
 * rewards for each species. On the client, the decoded packet goes to the registered handler
 * inside queued work.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.data.EncyclopediaRewardSection;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.PlayerQuestState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server to client: a player's encyclopedia, the catch count and observation of each species. A full
 * sync replaces the client's copy; a partial one updates only the species it carries.
 */
public record FishEncyclopediaSyncPacket(boolean full, List<Entry> entries) implements CustomPacketPayload {
    public static final Type<FishEncyclopediaSyncPacket> TYPE = new Type<>(Fishtastic.id("fish_encyclopedia_sync"));

    /** One species: how many the player caught, whether they observed it, and the rewards they claimed. */
    public record Entry(Identifier species, int catches, boolean observed, List<EncyclopediaRewardSection> claimed) {
        /**
         * Field order here is the wire order: the species id, a VarInt count, a boolean, then up
         * to 3 reward sections sent as VarInt ordinals and rebuilt with values()[i].
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                Identifier.STREAM_CODEC, Entry::species,
                ByteBufCodecs.VAR_INT, Entry::catches,
                ByteBufCodecs.BOOL, Entry::observed,
                ByteBufCodecs.VAR_INT.<EncyclopediaRewardSection>map(i -> EncyclopediaRewardSection.values()[i],
                        EncyclopediaRewardSection::ordinal).apply(ByteBufCodecs.list(3)), Entry::claimed,
                Entry::new);
    }

    /**
     * The full flag goes first, then the entry list, which the list codec caps at 4096 entries.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FishEncyclopediaSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, FishEncyclopediaSyncPacket::full,
                    Entry.STREAM_CODEC.apply(ByteBufCodecs.list(4096)), FishEncyclopediaSyncPacket::entries,
                    FishEncyclopediaSyncPacket::new);

    @FunctionalInterface
    public interface ClientHandler {
        void handle(FishEncyclopediaSyncPacket packet);
    }

    /**
     * One static slot: the last registerClientHandler call wins, and it stays null until one is
     * made.
     */
    private static ClientHandler clientHandler;

    public static void registerClientHandler(ClientHandler handler) {
        clientHandler = handler;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(FishEncyclopediaSyncPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            if (clientHandler != null) {
                clientHandler.handle(packet);
            }
        });
    }

    /** Sends every species the player has caught or observed. */
    public static void sendToPlayer(ServerPlayer player, FishCatchSavedData data) {
        // The saved data keys players by this UUID, resolved from the player here and again inside
        // entries.
        UUID key = data.resolvePlayerKey(player);
        // A LinkedHashSet keeps first-insertion order and drops repeats. If the catch list yields
        // cod then salmon, and salmon and tuna are observed, the set is cod, salmon, tuna.
        Set<Identifier> species = new LinkedHashSet<>();
        data.getPersonalCatchCounts(key, FishCatchSavedData.PERSONAL_CATCH_COUNT_DESC)
                .forEach(entry -> species.add(entry.fishType()));
        species.addAll(data.observed(key));
        FishtasticTransport.sendToPlayer(player, new FishEncyclopediaSyncPacket(true, entries(player, data, species)));
    }

    /** Sends only these species. */
    public static void sendToPlayer(ServerPlayer player, FishCatchSavedData data, List<Identifier> onlyThese) {
        // Entries follow the order of onlyThese, and duplicates in it become duplicate entries,
        // since no set is built on this path.
        FishtasticTransport.sendToPlayer(player, new FishEncyclopediaSyncPacket(false, entries(player, data, onlyThese)));
    }

    private static List<Entry> entries(ServerPlayer player, FishCatchSavedData data, Iterable<Identifier> species) {
        UUID key = data.resolvePlayerKey(player);
        PlayerQuestState state = data.getOrCreateQuestState(player);
        List<Entry> entries = new ArrayList<>();
        for (Identifier id : species) {
            // List.copyOf snapshots the claimed sections, so later changes to the quest state do
            // not alter a packet that is already built.
            entries.add(new Entry(id, data.getCatchCount(key, id), data.hasObserved(key, id),
                    List.copyOf(state.claimedRewards(id))));
        }
        return entries;
    }
}
