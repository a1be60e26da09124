/*
 * Sends one float from server to client. On arrival, queued work hands it to the registered client
 * handler, or drops it if none is set.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: how much faster fish react to triggers. */
public record ReactionBoostSyncPacket(float boost) implements CustomPacketPayload {
    public static final Type<ReactionBoostSyncPacket> TYPE = new Type<>(Fishtastic.id("reaction_boost_sync"));

    /**
     * The float goes as four raw bytes through ByteBuf writeFloat and readFloat, so it arrives
     * exactly as sent, NaN and infinities included. The inner codec is typed on plain ByteBuf and
     * still fits this RegistryFriendlyByteBuf codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReactionBoostSyncPacket> STREAM_CODEC = StreamCodec.composite(
            StreamCodec.<ByteBuf, Float>of(ByteBuf::writeFloat, ByteBuf::readFloat), ReactionBoostSyncPacket::boost,
            ReactionBoostSyncPacket::new);

    @FunctionalInterface
    public interface ClientHandler {
        void handle(ReactionBoostSyncPacket packet);
    }

    /**
     * The last handler registered wins.
     */
    private static ClientHandler clientHandler;

    public static void registerClientHandler(ClientHandler handler) {
        clientHandler = handler;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(ReactionBoostSyncPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            if (clientHandler != null) {
                clientHandler.handle(packet);
            }
        });
    }
}
