/*
 * Sends one encyclopedia tutorial step from server to client. The step travels as its enum ordinal
 * in a VarInt and is rebuilt with values()[ordinal], so both sides need the same
 * EncyclopediaTutorialStep order. sendToPlayer wraps the step and sends it over the player's
 * connection. On the client, queued work passes it to the registered handler, if there is one.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.tutorial.EncyclopediaTutorialStep;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Server to client: the player's step in the encyclopedia tutorial. */
public record EncyclopediaTutorialSyncPacket(EncyclopediaTutorialStep step) implements CustomPacketPayload {
    public static final Type<EncyclopediaTutorialSyncPacket> TYPE = new Type<>(Fishtastic.id("encyclopedia_tutorial_sync"));

    /**
     * Example: a step with ordinal 2 is written as the VarInt 2. If a constant were inserted
     * before it on only one side, the client would rebuild a different step.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EncyclopediaTutorialSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, p -> p.step().ordinal(),
            ordinal -> new EncyclopediaTutorialSyncPacket(EncyclopediaTutorialStep.values()[ordinal]));

    @FunctionalInterface
    public interface ClientHandler {
        void handle(EncyclopediaTutorialSyncPacket packet);
    }

    private static ClientHandler clientHandler;

    public static void registerClientHandler(ClientHandler handler) {
        clientHandler = handler;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(EncyclopediaTutorialSyncPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            if (clientHandler != null) {
                clientHandler.handle(packet);
            }
        });
    }

    public static void sendToPlayer(ServerPlayer player, EncyclopediaTutorialStep step) {
        FishtasticTransport.sendToPlayer(player, new EncyclopediaTutorialSyncPacket(step));
    }
}
