// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's game connection on the server.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.CustomPayloadEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.SimpleChannel;

public class ServerGamePacketListenerImpl {
    public final Connection connection;
    public final ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    /** Handles what the player's client sent since the last tick. */
    public void tick() {
        // Handles only custom payloads and closing the open container, and ignores every other
        // packet; Minecraft's listener handles each game packet type.
        for (Packet<?> packet : connection.receive()) {
            if (packet instanceof ServerboundCustomPayloadPacket custom) {
                SimpleChannel.receive(custom.payload(), NetworkDirection.PLAY_TO_SERVER,
                        new CustomPayloadEvent.Context(player, server::execute));
            } else if (packet instanceof ServerboundContainerClosePacket close
                    && close.containerId() == player.containerMenu.containerId) {
                player.closeContainer();
            }
        }
    }
}
