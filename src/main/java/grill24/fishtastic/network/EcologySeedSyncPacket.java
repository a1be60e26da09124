/*
 * Sends the ecology seed for one dimension from server to client, where EcologyClient stores it on
 * the client thread. The dimension travels as a UTF-8 string, followed by the seed as a fixed
 * 8-byte long.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.ecology.EcologyClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server → client: the ecology seed for a dimension, stored on the client by {@link EcologyClient}.
 */
public record EcologySeedSyncPacket(String dimension, long seed) implements CustomPacketPayload
{
    public static final Type<EcologySeedSyncPacket> TYPE = new Type<>(Fishtastic.id("ecology_seed_sync"));

    /**
     * Field order here fixes the wire order: dimension string first, then the seed.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EcologySeedSyncPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, EcologySeedSyncPacket::dimension,
            ByteBufCodecs.LONG, EcologySeedSyncPacket::seed,
            EcologySeedSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    public static void handleServerToClient(EcologySeedSyncPacket packet, FishtasticPackets.IPacketContext ctx)
    {
        // The store is queued so that EcologyClient is only written from the client's main thread.
        ctx.enqueueWork(() -> EcologyClient.set(packet.dimension(), packet.seed()));
    }

    /** Sends a player the seed for a dimension. */
    public static void sendToPlayer(ServerPlayer player, String dimension, long seed)
    {
        FishtasticTransport.sendToPlayer(player, new EcologySeedSyncPacket(dimension, seed));
    }
}
