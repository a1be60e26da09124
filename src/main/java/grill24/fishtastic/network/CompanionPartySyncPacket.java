/*
 * Sends one player's companion party, keyed by that player's UUID, from server to client, where it
 * is stored in the client-side party cache. The join helper sends a newcomer every online player's
 * party and then sends the newcomer's own party to every other online player. Together these keep
 * each client's cache in step.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.companion.CompanionPartyClientCache;
import grill24.fishtastic.companion.CompanionStorage;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Pushes one player's companion party to a client. */
public record CompanionPartySyncPacket(UUID owner, CompanionParty party) implements CustomPacketPayload
{
    public static final Type<CompanionPartySyncPacket> TYPE = new Type<>(FishtasticPackets.COMPANION_PARTY_SYNC_ID);
    /**
     * Encodes the owner UUID first and then the party in its own stream codec, in that fixed
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionPartySyncPacket> STREAM_CODEC =
        StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, CompanionPartySyncPacket::owner,
            CompanionParty.STREAM_CODEC, CompanionPartySyncPacket::party,
            CompanionPartySyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    public static void handleServerToClient(CompanionPartySyncPacket packet, FishtasticPackets.IPacketContext ctx)
    {
        // The cache update is queued onto the client's main thread, not done on the network
        // thread.
        ctx.enqueueWork(() -> CompanionPartyClientCache.apply(packet.owner(), packet.party()));
    }

    public static void sendToPlayer(ServerPlayer to, UUID owner, CompanionParty party)
    {
        FishtasticTransport.sendToPlayer(to, new CompanionPartySyncPacket(owner, party));
    }

    /** Sends every online player's party to {@code to}. */
    public static void syncAllTo(ServerPlayer to)
    {
        // With no server, the method returns before sending anything.
        MinecraftServer server = to.level().getServer();
        if (server == null) return;
        // The loop covers the receiving player too, so their own party is included.
        for (ServerPlayer owner : server.getPlayerList().getPlayers())
        {
            sendToPlayer(to, owner.getUUID(), CompanionStorage.party(owner));
        }
    }

    /** For join hooks: sends all parties to the joined player and their party to everyone else. */
    public static void onPlayerJoin(ServerPlayer joined)
    {
        // The newcomer is brought up to date first; the broadcast below then covers everyone else.
        syncAllTo(joined);
        MinecraftServer server = joined.level().getServer();
        if (server == null) return;
        CompanionParty party = CompanionStorage.party(joined);
        for (ServerPlayer observer : server.getPlayerList().getPlayers())
        {
            // Matching by reference skips the newcomer, who already got their own party from
            // syncAllTo if they were in the player list.
            if (observer != joined) sendToPlayer(observer, joined.getUUID(), party);
        }
    }
}
