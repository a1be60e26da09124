// Stand-in for Forge's ChannelBuilder: builds a channel (the stand-in's channels share one message table, so it keeps no name or version).
package net.minecraftforge.network;

import net.minecraft.resources.Identifier;

public final class ChannelBuilder {
    private ChannelBuilder() {
    }

    public static ChannelBuilder named(Identifier name) {
        return new ChannelBuilder();
    }

    public ChannelBuilder networkProtocolVersion(int version) {
        return this;
    }

    public SimpleChannel simpleChannel() {
        return new SimpleChannel();
    }
}
