// Stand-in for Minecraft's Connection: a netty handler; a local pair hands each side's packets to the other.
package net.minecraft.network;

import io.netty.channel.ChannelInboundHandlerAdapter;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import org.jetbrains.annotations.Nullable;

public class Connection extends ChannelInboundHandlerAdapter {
    private final PacketFlow receiving;
    private final List<Packet<?>> sent = new ArrayList<>();
    private final List<Packet<?>> inbound = new ArrayList<>();
    private @Nullable Connection peer;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    /** Joins the client's and the integrated server's ends of one local connection. */
    public static void connectLocal(Connection client, Connection server) {
        client.peer = server;
        server.peer = client;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    /**
     * Packets only go into lists here; Minecraft's Connection writes them to the netty channel.
     */
    public void send(Packet<?> packet) {
        sent.add(packet);
        if (peer != null) {
            peer.inbound.add(packet);
        }
    }

    /** The packets sent on this end so far. */
    public List<Packet<?>> sentPackets() {
        return sent;
    }

    /** Takes the packets that have arrived from the other end, oldest first. */
    public List<Packet<?>> receive() {
        List<Packet<?>> arrived = new ArrayList<>(inbound);
        inbound.clear();
        return arrived;
    }
}
