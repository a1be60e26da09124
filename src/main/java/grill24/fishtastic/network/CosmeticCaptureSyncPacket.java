/*
 * Carries no data: the codec writes nothing and decodes a fresh empty record, so the packet's
 * arrival alone is the signal. On the client, handleServerToClient queues work that hands the
 * packet to whichever handler registerClientHandler stored last.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: the tank cosmetic capture state changed. */
public record CosmeticCaptureSyncPacket() implements CustomPacketPayload {
    public static final Type<CosmeticCaptureSyncPacket> TYPE = new Type<>(Fishtastic.id("cosmetic_capture_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CosmeticCaptureSyncPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> { }, buf -> new CosmeticCaptureSyncPacket());

    @FunctionalInterface
    public interface ClientHandler {
        void handle(CosmeticCaptureSyncPacket packet);
    }

    /**
     * Null until a client handler registers, and there is one static slot, so a second
     * registration replaces the first.
     */
    private static ClientHandler clientHandler;

    public static void registerClientHandler(ClientHandler handler) {
        clientHandler = handler;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(CosmeticCaptureSyncPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            // Checked when the queued work runs, not when the packet arrives; with no handler the
            // packet is dropped.
            if (clientHandler != null) {
                clientHandler.handle(packet);
            }
        });
    }
}
