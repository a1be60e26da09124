// Stand-in for Minecraft's Connection: a netty handler that queues the packets sent on it.
package net.minecraft.network;

import io.netty.channel.ChannelInboundHandlerAdapter;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection extends ChannelInboundHandlerAdapter {
    private final PacketFlow receiving;
    private final List<Packet<?>> sent = new ArrayList<>();

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** The packets sent so far that the other side has not taken yet. */
    public List<Packet<?>> sentPackets() {
        return sent;
    }
}
