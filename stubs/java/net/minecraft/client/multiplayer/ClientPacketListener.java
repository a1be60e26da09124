// Stand-in for Minecraft's ClientPacketListener: the client's end of its connection to the server.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraftforge.network.CustomPayloadEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.SimpleChannel;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Connection connection;
    private final List<String> chat = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    /** The chat and system messages received, oldest first. */
    public List<String> chat() {
        return chat;
    }

    /** Handles what the server sent since the last tick. */
    public void tick() {
        // Unlike Minecraft's listener, which handles every clientbound game packet, this stub acts
        // only on custom payloads and system chat, keeps chat text in its own list, and drops
        // every other packet.
        for (Packet<?> packet : connection.receive()) {
            if (packet instanceof ClientboundCustomPayloadPacket custom) {
                SimpleChannel.receive(custom.payload(), NetworkDirection.PLAY_TO_CLIENT,
                        new CustomPayloadEvent.Context(null, minecraft::execute));
            } else if (packet instanceof ClientboundSystemChatPacket message) {
                chat.add(message.content().getString());
            }
        }
    }
}
