/*
 * Answers quest action requests and keeps recent answers so that a retried request id does not run
 * its operation again. On the server, respond looks up the player's receipts by request id and
 * runs the operation only for an id it has not stored. It then sends a quest sync followed by the
 * result packet. On the client, the decoded packet is passed through the work queue to whatever
 * clientHandler holds.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.server.FishCatchSavedData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Server → client: the result of a quest action request. */
public record QuestActionResultPacket(
        long requestId,
        String action,
        Identifier target,
        String result) implements CustomPacketPayload {
    public static final Type<QuestActionResultPacket> TYPE =
            new Type<>(Fishtastic.id("quest_action_result"));
    /**
     * Action is capped at 16 characters and result at 32. A longer action from a caller, or a
     * longer result from the operation, makes encoding fail.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestActionResultPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, QuestActionResultPacket::requestId,
                    ByteBufCodecs.stringUtf8(16), QuestActionResultPacket::action,
                    Identifier.STREAM_CODEC, QuestActionResultPacket::target,
                    ByteBufCodecs.stringUtf8(32), QuestActionResultPacket::result,
                    QuestActionResultPacket::new);

    // Recent results per player, keyed by request id, so a repeated request gets its earlier result back.
    private static final Map<ServerPlayer, LinkedHashMap<Long, QuestActionResultPacket>> RECEIPTS =
            new WeakHashMap<>();
    /**
     * Starts as a no-op, so results that arrive before a handler is assigned are discarded.
     */
    public static Consumer<QuestActionResultPacket> clientHandler = ignored -> {};

    public static void respond(
            ServerPlayer player,
            long requestId,
            String action,
            Identifier target,
            Supplier<String> operation) {
        // The WeakHashMap holds its player keys weakly, so a player's receipts can be dropped once
        // nothing else references that player object.
        LinkedHashMap<Long, QuestActionResultPacket> receipts =
                RECEIPTS.computeIfAbsent(player, ignored -> new LinkedHashMap<>());
        // Ids of zero or below are never looked up or stored, so those requests run the operation
        // every time.
        QuestActionResultPacket cached = requestId > 0 ? receipts.get(requestId) : null;
        QuestActionResultPacket response;
        if (cached != null) {
            // The same id with a different action or target is answered "duplicate" without
            // running the operation or replacing the stored receipt. For example, with id 7 stored
            // for action a on target t, a later id 7 for action b gets "duplicate".
            response = cached.action().equals(action) && cached.target().equals(target)
                    ? cached
                    : new QuestActionResultPacket(requestId, action, target, "duplicate");
        } else {
            response = new QuestActionResultPacket(requestId, action, target, operation.get());
            if (requestId > 0) {
                receipts.put(requestId, response);
                // LinkedHashMap keeps insertion order, so the first key is the oldest. Storing a
                // 65th receipt evicts it and leaves 64.
                if (receipts.size() > 64) {
                    receipts.remove(receipts.keySet().iterator().next());
                }
            }
        }
        // The sync is sent for cached and duplicate responses too, and always before the result
        // packet.
        QuestSyncPacket.sendToPlayer(player, FishCatchSavedData.getOrCreate(player.level().getServer()));
        player.connection.send(new ClientboundCustomPayloadPacket(response));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(QuestActionResultPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> clientHandler.accept(packet));
    }
}
