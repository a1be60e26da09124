/*
 * Lets the client ask for its encyclopedia. The server answers with a full
 * FishEncyclopediaSyncPacket built from the server's FishCatchSavedData. Then, only when open is
 * true, it tells TutorialManager that the encyclopedia was opened.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.tutorial.TutorialManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Client to server: send me my encyclopedia; {@code open} when the player opens it. */
public record RequestFishEncyclopediaPacket(boolean open) implements CustomPacketPayload {
    public static final Type<RequestFishEncyclopediaPacket> TYPE = new Type<>(Fishtastic.id("request_fish_encyclopedia"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestFishEncyclopediaPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, RequestFishEncyclopediaPacket::open, RequestFishEncyclopediaPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClientToServer(RequestFishEncyclopediaPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            // A context player that is not a ServerPlayer gets no reply.
            if (context.getPlayer() instanceof ServerPlayer player) {
                // The full sync goes out on every request, before the tutorial hook, so the
                // tutorial runs after the player's data has been queued to them.
                FishEncyclopediaSyncPacket.sendToPlayer(player, FishCatchSavedData.getOrCreate(player.level().getServer()));
                if (packet.open()) {
                    TutorialManager.onEncyclopediaOpened(player);
                }
            }
        });
    }
}
