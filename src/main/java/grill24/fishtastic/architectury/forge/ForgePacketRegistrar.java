/*
 * Builds the mod's Forge SimpleChannel and adds each packet to it with its direction, stream codec
 * and handler. Handlers receive the mod's own IPacketContext, which wraps Forge's context.
 * register must run before clientbound or serverbound, because add uses the channel field, which
 * stays null until then. installClientPlayer supplies the player for packets the client receives.
 * Until it is called, getPlayer returns null for those packets.
 */
package grill24.fishtastic.architectury.forge;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.network.FishtasticPackets;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.CustomPayloadEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.SimpleChannel;

/** The mod's Forge network channel; each packet is registered on it with its direction and handler. */
public final class ForgePacketRegistrar {
    /**
     * Null until register runs.
     */
    private static SimpleChannel channel;
    /** The client's player, read for each packet that arrives on the client. */
    private static Supplier<? extends Player> clientPlayer = () -> null;

    private ForgePacketRegistrar() {
    }

    public static void register() {
        // The channel is named fishtastic:main and carries protocol version 1.
        channel = ChannelBuilder.named(Fishtastic.id("main")).networkProtocolVersion(1).simpleChannel();
    }

    public static void installClientPlayer(Supplier<? extends Player> player) {
        clientPlayer = player;
    }

    public static <T extends CustomPacketPayload> void clientbound(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, FishtasticPackets.IPacketContext> handler) {
        add(type, NetworkDirection.PLAY_TO_CLIENT, codec, handler);
    }

    public static <T extends CustomPacketPayload> void serverbound(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, FishtasticPackets.IPacketContext> handler) {
        add(type, NetworkDirection.PLAY_TO_SERVER, codec, handler);
    }

    private static <T extends CustomPacketPayload> void add(CustomPacketPayload.Type<T> type, NetworkDirection direction,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, FishtasticPackets.IPacketContext> handler) {
        // consumerNetworkThread runs the handler on the network thread, so handlers must pass any
        // game-state work to enqueueWork.
        channel.messageBuilder(type, direction)
                .codec(codec)
                .consumerNetworkThread((packet, context) -> handler.accept(packet, context(context)))
                .add();
    }

    /** The sender on the server; the client's own player on the client. */
    private static FishtasticPackets.IPacketContext context(CustomPayloadEvent.Context context) {
        return new FishtasticPackets.IPacketContext() {
            @Override
            public void enqueueWork(Runnable work) {
                // Hands the work to Forge, which runs it on the main thread.
                context.enqueueWork(work);
            }

            @Override
            public Player getPlayer() {
                // getSender is non-null only for packets the server receives; on the client it is
                // null, so the installed client supplier answers instead.
                return context.getSender() != null ? context.getSender() : clientPlayer.get();
            }
        };
    }
}
