/*
 * Asks the server for the player's quest state. The request has no fields, and the reply is a
 * QuestSyncPacket built from the server's FishCatchSavedData.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.server.FishCatchSavedData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Client to server: send me my quest state. */
public record RequestQuestLogPacket() implements CustomPacketPayload {
    public static final Type<RequestQuestLogPacket> TYPE = new Type<>(Fishtastic.id("request_quest_log"));

    /**
     * Writes and reads nothing; the payload's type alone identifies the request.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestQuestLogPacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> { }, buf -> new RequestQuestLogPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClientToServer(RequestQuestLogPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            // The reply goes only to a ServerPlayer; otherwise the request does nothing.
            if (context.getPlayer() instanceof ServerPlayer player) {
                // Each request sends the whole quest state again.
                QuestSyncPacket.sendToPlayer(player, FishCatchSavedData.getOrCreate(player.level().getServer()));
            }
        });
    }
}
