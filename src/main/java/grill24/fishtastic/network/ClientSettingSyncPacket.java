/*
 * Sends a single per-player setting, as an enum choice plus an int value, from server to client.
 * The client hands it to whatever handler was registered. Both parts travel as VarInts, and the
 * setting is encoded by its ordinal.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Synchronizes one per-player client preference to the local client. */
public record ClientSettingSyncPacket(Setting setting, int value) implements CustomPacketPayload
{
    /**
     * The wire format uses each constant's ordinal, so reordering or inserting constants changes
     * which setting a sent number means.
     */
    public enum Setting
    {
        NOTIFICATION_VOLUME,
        REDUCED_EFFECTS,
        TANK_WATER_FILL,
        TANK_INTERIOR_LIGHT,
        TANK_BORDERLESS_GLASS,
        AMBIENT_ENABLED,
        AMBIENT_DENSITY,
        SCHOOLS_VISIBLE,
        SCHOOL_ARRIVALS,
        HIDE_OTHER_COMPANIONS,
        HIDE_OWN_COMPANION;

        /**
         * Cached once, because values() makes a new array on every call.
         */
        private static final Setting[] VALUES = values();
        /**
         * Decoding wraps any int into range, so with 11 settings index 12 reads as REDUCED_EFFECTS
         * and -1 as HIDE_OWN_COMPANION.
         */
        static final StreamCodec<ByteBuf, Setting> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(
            index -> VALUES[Math.floorMod(index, VALUES.length)], Enum::ordinal);
    }

    public static final Type<ClientSettingSyncPacket> TYPE = new Type<>(Fishtastic.id("client_setting_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientSettingSyncPacket> STREAM_CODEC =
        StreamCodec.composite(
            Setting.STREAM_CODEC, ClientSettingSyncPacket::setting,
            ByteBufCodecs.VAR_INT, ClientSettingSyncPacket::value,
            ClientSettingSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    /**
     * Reads the value as a flag: any non-zero number, negative ones included, counts as on.
     */
    public boolean enabled()
    {
        return value != 0;
    }

    @FunctionalInterface
    public interface ClientHandler
    {
        void handle(ClientSettingSyncPacket packet);
    }

    /**
     * Left null until the client side registers a handler; a later registration replaces the
     * earlier one.
     */
    public static ClientHandler clientHandler;

    public static void registerClientHandler(ClientHandler handler)
    {
        clientHandler = handler;
    }

    public static void handleServerToClient(ClientSettingSyncPacket packet, FishtasticPackets.IPacketContext ctx)
    {
        ctx.enqueueWork(() ->
        {
            // Packets that arrive before a handler is registered are dropped.
            if (clientHandler != null)
            {
                clientHandler.handle(packet);
            }
        });
    }

    /**
     * Sends one preference value to the given player.
     */
    public static void sendToPlayer(ServerPlayer player, Setting setting, int value)
    {
        FishtasticTransport.sendToPlayer(player, new ClientSettingSyncPacket(setting, value));
    }
}
