/*
 * Asks the server to rename a companion slot and answers with feedback. On the server, queued work
 * checks for a ServerPlayer, lets Companions.rename decide, and sends a CompanionFeedbackPacket
 * back to the same player.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.companion.Companions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Client to server: rename the companion in a slot; a blank name clears it. */
public record RenameCompanionPacket(int slot, String name) implements CustomPacketPayload {
    public static final Type<RenameCompanionPacket> TYPE = new Type<>(Fishtastic.id("rename_companion"));

    /**
     * The string codec caps the name at 64 characters. The slot is a VarInt passed to
     * Companions.rename as sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RenameCompanionPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RenameCompanionPacket::slot,
            ByteBufCodecs.stringUtf8(64), RenameCompanionPacket::name,
            RenameCompanionPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClientToServer(RenameCompanionPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            if (context.getPlayer() instanceof ServerPlayer player) {
                // A feedback packet goes back either way: RENAMED when rename returns true,
                // NOTHING_TO_RENAME when it returns false.
                FishtasticTransport.sendToPlayer(player, new CompanionFeedbackPacket(
                        Companions.rename(player, packet.slot(), packet.name())
                                ? CompanionFeedbackPacket.Outcome.RENAMED
                                : CompanionFeedbackPacket.Outcome.NOTHING_TO_RENAME));
            }
        });
    }
}
