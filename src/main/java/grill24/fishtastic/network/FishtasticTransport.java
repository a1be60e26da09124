package grill24.fishtastic.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Sends the mod's payloads. */
public final class FishtasticTransport {
    private FishtasticTransport() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // The payload's type must be registered as client-bound in FishtasticPackets.init, or
        // there is no codec to write it with.
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }

    /** From the client to the server it is connected to; nothing is sent while it is not connected. */
    public static void sendToServer(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // With no connection the payload is dropped rather than queued, and the caller gets no
        // signal.
        if (connection != null) {
            connection.send(new ServerboundCustomPayloadPacket(payload));
        }
    }
}
