/*
 * Sends a tutorial action from client to server. There, queued work passes it to
 * TutorialManager.onAction for the sending ServerPlayer.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.tutorial.TutorialManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Client to server: replay or dismiss tutorials. */
public record TutorialActionPacket(Action action) implements CustomPacketPayload {
    public static final Type<TutorialActionPacket> TYPE = new Type<>(Fishtastic.id("tutorial_action"));

    /** What the player asked for. */
    public enum Action {
        /**
         * Sent by ordinal, so the constant order is part of the protocol: REPLAY_FISHING is 0 and
         * DISMISS_ALL is 4.
         */
        REPLAY_FISHING,
        REPLAY_ENCYCLOPEDIA,
        REPLAY_COMPANIONS,
        DISMISS_COMPANIONS,
        DISMISS_ALL
    }

    /**
     * Encodes the ordinal as a VarInt and decodes it with values()[ordinal], so client and server
     * need the same five constants in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TutorialActionPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, p -> p.action().ordinal(),
            ordinal -> new TutorialActionPacket(Action.values()[ordinal]));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClientToServer(TutorialActionPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            // Contexts whose player is not a ServerPlayer are skipped.
            if (context.getPlayer() instanceof ServerPlayer player) {
                TutorialManager.onAction(player, packet.action());
            }
        });
    }
}
