package grill24.fishtastic.companion.forge;

import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.companion.CompanionPartyClientCache;
import grill24.fishtastic.network.CompanionPartySyncPacket;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Forge implementation of companion party storage.
 *
 * On the server side: reads/writes via {@link CompanionPartySavedData}.
 * On the client side:  reads from the local {@link CompanionPartyClientCache}
 *                      (populated by {@link CompanionPartySyncPacket}).
 */
public final class CompanionStorageImpl {

    private CompanionStorageImpl() {}

    /**
     * Returns the companion party for the given player.
     * Reads from the server-side {@link CompanionPartySavedData} on the server,
     * and from the local {@link CompanionPartyClientCache} on the client.
     */
    public static CompanionParty party(Player player) {
        // Client reads only see what sync packets have put in the cache, so they can lag behind
        // the server.
        if (player.level().isClientSide()) {
            return CompanionPartyClientCache.get(player.getUUID());
        }
        MinecraftServer server = player.level().getServer();
        // A server-side level with no server yields an empty party instead of failing.
        return server == null
                ? CompanionParty.EMPTY
                : CompanionPartySavedData.getOrCreate(server).get(player.getUUID());
    }

    /**
     * Stores the given party in the server's data store, marking the saved data dirty,
     * and broadcasts a {@link CompanionPartySyncPacket} to all connected players so their
     * clients can update {@link CompanionPartyClientCache}.
     *
     * No-op on the client side.
     */
    public static void setParty(Player player, CompanionParty party) {
        // Only the server owns the saved data; client calls are dropped so the two sides cannot
        // diverge.
        if (player.level().isClientSide()) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        // The store is updated before broadcasting, so a packet never announces a party the server
        // has not saved.
        CompanionPartySavedData.getOrCreate(server).set(player.getUUID(), party);
        // Every online player receives the update, not just the owner, because any client may need
        // to show another player's party.
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            CompanionPartySyncPacket.sendToPlayer(online, player.getUUID(), party);
        }
    }
}
