/*
 * Handles a client request to change the shape in an open fish tank assembly menu. The server
 * accepts it only when the sender is a server player whose current container is that menu. The
 * shape must also be unlocked according to the quest registry and the player's claimed quest
 * progress. Every rejected request is dropped without any reply, and the menu keeps its shape.
 */
package grill24.fishtastic.network;

import grill24.FishtasticRegistries;
import grill24.fishtastic.data.Quest;
import grill24.fishtastic.fishtank.FishTankShape;
import grill24.fishtastic.menu.FishTankAssemblyMenu;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.PlayerQuestState;

import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record SetAssemblyShapePacket(FishTankShape shape) implements CustomPacketPayload {
	public static final Type<SetAssemblyShapePacket> TYPE = new Type<>(FishtasticPackets.SET_ASSEMBLY_SHAPE_ID);
	/**
	 * The only field is the shape, written with FishTankShape's own codec.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SetAssemblyShapePacket> STREAM_CODEC = StreamCodec.composite(
		FishTankShape.STREAM_CODEC, SetAssemblyShapePacket::shape,
		SetAssemblyShapePacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handleClientToServer(SetAssemblyShapePacket packet, FishtasticPackets.IPacketContext ctx) {
		ctx.enqueueWork(() -> {
			// A player whose current menu is not an assembly menu is ignored, so the packet cannot
			// change any other container.
			if (ctx.getPlayer() instanceof ServerPlayer player
				&& player.containerMenu instanceof FishTankAssemblyMenu assembly) {
				MinecraftServer server = player.level().getServer();
				if (server == null) {
					return;
				}
				PlayerQuestState state = FishCatchSavedData.getOrCreate(server).getOrCreateQuestState(player);
				Registry<Quest> quests = player.level().registryAccess().lookupOrThrow(FishtasticRegistries.QUEST_REGISTRY_KEY);
				// A quest counts toward unlocking only if its progress is claimed. A locked shape
				// returns here before setShape, which leaves the menu unchanged.
				if (!packet.shape().isUnlockedFor(quests, quest -> state.getProgress(quest).claimed())) {
					return;
				}
				assembly.setShape(packet.shape());
			}
		});
	}
}
