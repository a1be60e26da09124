/*
 * Sends a player's companion tour step from server to client, encoded as the step's enum ordinal
 * in a var-int. sendToPlayer builds the packet and hands it to the transport; on arrival the
 * context queues the work and the registered client handler, if any, receives it.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.tutorial.CompanionTutorialStep;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Server to client: the player's step in the companion tour. */
public record CompanionTutorialSyncPacket(CompanionTutorialStep step) implements CustomPacketPayload {
    public static final Type<CompanionTutorialSyncPacket> TYPE = new Type<>(Fishtastic.id("companion_tutorial_sync"));

    /**
     * Decoding indexes CompanionTutorialStep.values() by the received ordinal, so reordering the
     * enum changes which step an encoded number means.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionTutorialSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, p -> p.step().ordinal(),
            ordinal -> new CompanionTutorialSyncPacket(CompanionTutorialStep.values()[ordinal]));

    @FunctionalInterface
    public interface ClientHandler {
        void handle(CompanionTutorialSyncPacket packet);
    }

    /**
     * Static, so one handler serves every packet; a later registerClientHandler call replaces the
     * earlier one, and null means packets are ignored.
     */
    private static ClientHandler clientHandler;

    public static void registerClientHandler(ClientHandler handler) {
        clientHandler = handler;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServerToClient(CompanionTutorialSyncPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            if (clientHandler != null) {
                clientHandler.handle(packet);
            }
        });
    }

    public static void sendToPlayer(ServerPlayer player, CompanionTutorialStep step) {
        FishtasticTransport.sendToPlayer(player, new CompanionTutorialSyncPacket(step));
    }
}
