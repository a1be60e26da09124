/*
 * Handles a client request to move the companion in a given slot back into the player's inventory.
 * The server maps the unequip result onto a CompanionFeedbackPacket outcome and always sends it
 * back to the same player. Requests from anything other than a server player are dropped without a
 * reply.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.companion.Companions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record UnequipCompanionPacket(int slot) implements CustomPacketPayload {
	public static final Type<UnequipCompanionPacket> TYPE = new Type<>(FishtasticPackets.UNEQUIP_COMPANION_ID);
	/**
	 * The slot is sent as a varint and is not range-checked here; Companions.unequipToInventory
	 * receives it as it arrives.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UnequipCompanionPacket> STREAM_CODEC = StreamCodec.composite(
		ByteBufCodecs.VAR_INT, UnequipCompanionPacket::slot,
		UnequipCompanionPacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handleClientToServer(UnequipCompanionPacket packet, FishtasticPackets.IPacketContext ctx) {
		ctx.enqueueWork(() -> {
			if (!(ctx.getPlayer() instanceof ServerPlayer player)) {
				return;
			}
			CompanionFeedbackPacket.Outcome outcome =
				switch (Companions.unequipToInventory(player, packet.slot())) {
					case UNEQUIPPED -> CompanionFeedbackPacket.Outcome.UNEQUIPPED;
					case INVENTORY_FULL -> CompanionFeedbackPacket.Outcome.INVENTORY_FULL;
					case EMPTY -> CompanionFeedbackPacket.Outcome.NOTHING_TO_RENAME;
				};
			FishtasticTransport.sendToPlayer(player, new CompanionFeedbackPacket(outcome));
		});
	}
}
