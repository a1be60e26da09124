/*
 * Carries a claim-all request for encyclopedia rewards from client to server and runs it on the
 * server thread. The handler resolves the player's saved catch data and quest state and builds the
 * list of fish IDs. It then calls claimAll, which in turn calls claimFish for each fish, trying
 * each reward section whose catch threshold has been reached. Saved data is marked dirty and
 * resent to the player only if at least one reward was newly claimed.
 */
package grill24.fishtastic.network;

import grill24.FishtasticRegistries;
import grill24.fishtastic.data.EncyclopediaRewardSection;
import grill24.fishtastic.data.EncyclopediaTiers;
import grill24.fishtastic.data.FishEncyclopediaEntry;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.PlayerQuestState;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Claims all eligible encyclopedia rewards in one server round trip.
 * Without a fish ID it claims across every fish; with one, only that fish.
 */
public record ClaimAllEncyclopediaRewardsPacket(Optional<Identifier> fishId) implements CustomPacketPayload
{
    /**
     * The packet type is keyed by the ID held in FishtasticPackets.
     */
    public static final Type<ClaimAllEncyclopediaRewardsPacket> TYPE = new Type<>(FishtasticPackets.CLAIM_ALL_ENCYCLOPEDIA_REWARDS_ID);
    /**
     * The optional ID is written as a presence flag followed by the identifier when one is
     * present.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClaimAllEncyclopediaRewardsPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.optional(Identifier.STREAM_CODEC), ClaimAllEncyclopediaRewardsPacket::fishId,
            ClaimAllEncyclopediaRewardsPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    /** Claims every eligible reward for one fish. Returns how many were newly claimed. */
    public static int claimFish(PlayerQuestState state, Identifier fishId, FishEncyclopediaEntry.UnlockThresholds thresholds, int catchCount)
    {
        // A section counts only when the catch count reaches its threshold and
        // claimEncyclopediaReward returns true. Because of the short circuit, sections below the
        // threshold are never offered to the quest state. With thresholds 1, 5 and 25 and 10
        // catches, only the first two are tried.
        int claimed = 0;
        for (EncyclopediaRewardSection section : EncyclopediaRewardSection.values())
        {
            if (catchCount >= section.threshold(thresholds) && state.claimEncyclopediaReward(fishId, section))
            {
                claimed++;
            }
        }
        return claimed;
    }

    /** Claims every eligible reward across all fishes. Returns how many were newly claimed. */
    public static int claimAll(PlayerQuestState state, Iterable<Identifier> fishIds,
                               Function<Identifier, FishEncyclopediaEntry.UnlockThresholds> thresholds,
                               ToIntFunction<Identifier> catchCount)
    {
        // Thresholds and catch counts are fetched per fish through the given functions, so this
        // method needs no access to saved data or registries.
        int claimed = 0;
        for (Identifier fishId : fishIds)
        {
            claimed += claimFish(state, fishId, thresholds.apply(fishId), catchCount.applyAsInt(fishId));
        }
        return claimed;
    }

    public static void handleClientToServer(ClaimAllEncyclopediaRewardsPacket packet, FishtasticPackets.IPacketContext ctx)
    {
        // The work is queued rather than run on the network thread, so saved data is only touched
        // from the server thread.
        ctx.enqueueWork(() ->
        {
            // Only a ServerPlayer can claim; any other sender is ignored.
            if (!(ctx.getPlayer() instanceof ServerPlayer serverPlayer))
            {
                return;
            }
            MinecraftServer server = serverPlayer.level().getServer();
            if (server == null)
            {
                return;
            }

            FishCatchSavedData data = FishCatchSavedData.getOrCreate(server);
            // Catch counts are looked up by the resolved player key, while the quest state is
            // fetched from the player directly.
            UUID key = data.resolvePlayerKey(serverPlayer);
            PlayerQuestState state = data.getOrCreateQuestState(serverPlayer);

            var access = server.registryAccess();
            // With no ID given, every key in the fish profile registry is tried.
            List<Identifier> fishIds = packet.fishId().isPresent()
                ? List.of(packet.fishId().get())
                : access.lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY).keySet().stream().toList();

            int claimed = claimAll(state, fishIds,
                id -> EncyclopediaTiers.thresholdsFor(access, id),
                id -> data.getCatchCount(key, id));

            // Only save and sync when something was claimed.
            if (claimed == 0)
            {
                return;
            }
            // The saved data is marked dirty before the sync is sent, so the claims are saved
            // along with what the player is shown.
            data.setDirty();
            FishEncyclopediaSyncPacket.sendToPlayer(serverPlayer, data);
        });
    }
}
