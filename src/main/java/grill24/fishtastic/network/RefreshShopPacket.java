/*
 * Handles a client request to reroll the player's market shop; the request carries an id that
 * QuestActionResultPacket.respond sends back with the result string. The handler runs inside
 * enqueued work. It looks up the saved data and the player's quest state, works out the day number
 * from overworld game time, and hands both to applyReroll.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.data.ShopEntry;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.PlayerQuestState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record RefreshShopPacket(long requestId) implements CustomPacketPayload {
	/**
	 * The no-argument form sends request id 0.
	 */
	public RefreshShopPacket() {
		this(0L);
	}

	public static final Type<RefreshShopPacket> TYPE = new Type<>(FishtasticPackets.REFRESH_SHOP_ID);
	public static final StreamCodec<RegistryFriendlyByteBuf, RefreshShopPacket> STREAM_CODEC = StreamCodec.composite(
		ByteBufCodecs.VAR_LONG, RefreshShopPacket::requestId,
		RefreshShopPacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handleClientToServer(RefreshShopPacket packet, FishtasticPackets.IPacketContext ctx) {
		ctx.enqueueWork(() -> {
			if (ctx.getPlayer() instanceof ServerPlayer serverPlayer) {
				MinecraftServer server = serverPlayer.level().getServer();
				if (server == null) {
					return;
				}
				// The lambda's return value becomes the response, tagged "reroll" under the market
				// id.
				QuestActionResultPacket.respond(serverPlayer, packet.requestId(), "reroll", Fishtastic.id("market"), () -> {
					FishCatchSavedData data = FishCatchSavedData.getOrCreate(server);
					PlayerQuestState state = data.getOrCreateQuestState(serverPlayer);
					// One day is 24000 game ticks, so a game time of 50000 gives day 2.
					long currentDay = server.overworld().getGameTime() / 24000L;
					String result = applyReroll(state, currentDay);
					// Saved data is marked dirty only when the reroll reports success.
					if ("success".equals(result)) {
						data.setDirty();
					}
					return result;
				});
			}
		});
	}

	/**
	 * Returns "success" or "insufficient_tokens". The daily reset runs before the cost is read, so
	 * the price comes from ShopEntry.refreshCost of the refresh count as it stands for currentDay.
	 */
	public static String applyReroll(PlayerQuestState state, long currentDay) {
		state.resetDailyPurchasesIfNeeded(currentDay);
		if (!state.refreshShop(ShopEntry.refreshCost(state.getShopRefreshCount()))) {
			return "insufficient_tokens";
		}
		return "success";
	}
}
