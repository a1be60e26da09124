// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf for packets that may name registry entries.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * No RegistryAccess is held, unlike Minecraft's, whose constructor takes one.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
