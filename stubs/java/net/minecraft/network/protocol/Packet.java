// Stand-in for Minecraft's Packet: one message on a game connection.
package net.minecraft.network.protocol;

/**
 * Has no type() or handle(), unlike Minecraft's Packet.
 */
public interface Packet<T> {
}
