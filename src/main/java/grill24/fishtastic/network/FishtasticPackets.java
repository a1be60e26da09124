/*
 * Holds the mod's packet ids and the IPacketContext that every handler receives, and registers all
 * payloads at once in init. Each registration ties a payload's TYPE to its STREAM_CODEC and a
 * static handler. Handlers wrap their work in enqueueWork, and serverbound ones read the sender
 * from getPlayer. Several serverbound requests are answered by clientbound packets registered
 * here; for example, RequestQuestLogPacket is answered by QuestSyncPacket.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.architectury.forge.ForgePacketRegistrar;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/** The mod's packets: their ids, the context their handlers run in, and their registration. */
public final class FishtasticPackets {
    /**
     * Ids under the mod's namespace, built with Fishtastic.id. init keys each registration on the
     * payload's own TYPE, not on these constants.
     */
    public static final Identifier CLAIM_ALL_ENCYCLOPEDIA_REWARDS_ID = Fishtastic.id("claim_all_encyclopedia_rewards");
    public static final Identifier OBSERVE_FISH_ID = Fishtastic.id("observe_fish");
    public static final Identifier BOND_COMPANION_ID = Fishtastic.id("bond_companion");
    public static final Identifier MOVE_COMPANION_ID = Fishtastic.id("move_companion");
    public static final Identifier COMPANION_PARTY_SYNC_ID = Fishtastic.id("companion_party_sync");
    public static final Identifier REFRESH_SHOP_ID = Fishtastic.id("refresh_shop");
    public static final Identifier COMPANION_FEEDBACK_ID = Fishtastic.id("companion_feedback");
    public static final Identifier UNEQUIP_COMPANION_ID = Fishtastic.id("unequip_companion");
    public static final Identifier SET_ASSEMBLY_SHAPE_ID = Fishtastic.id("set_assembly_shape");

    /**
     * Only static members; no instances.
     */
    private FishtasticPackets() {
    }

    /** Where a packet is handled: its side's main thread, and the player it concerns. */
    public interface IPacketContext {
        /**
         * Handlers queue their body here instead of running it on arrival, and the shown handlers
         * also call getPlayer inside the queued work.
         */
        void enqueueWork(Runnable work);

        /**
         * Typed as Player, so serverbound handlers test for ServerPlayer and skip the work when it
         * is anything else.
         */
        Player getPlayer();
    }

    /** Registers every packet with its direction and handler, on the channel the platform set up. */
    public static void init() {
        // Sixteen clientbound registrations, each using handleServerToClient, which defers to
        // whatever client handler the payload class has stored. A new server-to-client payload
        // belongs in this group with the same three arguments.
        ForgePacketRegistrar.clientbound(ClientSettingSyncPacket.TYPE, ClientSettingSyncPacket.STREAM_CODEC, ClientSettingSyncPacket::handleServerToClient);
        // Also the reply that RenameCompanionPacket sends, carrying RENAMED or NOTHING_TO_RENAME.
        ForgePacketRegistrar.clientbound(CompanionFeedbackPacket.TYPE, CompanionFeedbackPacket.STREAM_CODEC, CompanionFeedbackPacket::handleServerToClient);
        ForgePacketRegistrar.clientbound(CompanionPartySyncPacket.TYPE, CompanionPartySyncPacket.STREAM_CODEC, CompanionPartySyncPacket::handleServerToClient);
        ForgePacketRegistrar.clientbound(CompanionScenePacket.TYPE, CompanionScenePacket.STREAM_CODEC, CompanionScenePacket::handleServerToClient);
        ForgePacketRegistrar.clientbound(CompanionTutorialSyncPacket.TYPE, CompanionTutorialSyncPacket.STREAM_CODEC, CompanionTutorialSyncPacket::handleServerToClient);
        ForgePacketRegistrar.clientbound(CosmeticCaptureSyncPacket.TYPE, CosmeticCaptureSyncPacket.STREAM_CODEC, CosmeticCaptureSyncPacket::handleServerToClient);
        ForgePacketRegistrar.clientbound(EcologySeedSyncPacket.TYPE, EcologySeedSyncPacket.STREAM_CODEC, EcologySeedSyncPacket::handleServerToClient);
        ForgePacketRegistrar.clientbound(EncyclopediaTutorialSyncPacket.TYPE, EncyclopediaTutorialSyncPacket.STREAM_CODEC, EncyclopediaTutorialSyncPacket::handleServerToClient);
        // Reply to RequestFishEncyclopediaPacket, which sends it before
        // TutorialManager.onEncyclopediaOpened runs.
        ForgePacketRegistrar.clientbound(FishEncyclopediaSyncPacket.TYPE, FishEncyclopediaSyncPacket.STREAM_CODEC, FishEncyclopediaSyncPacket::handleServerToClient);
        ForgePacketRegistrar.clientbound(FishSchoolInputPacket.TYPE, FishSchoolInputPacket.STREAM_CODEC, FishSchoolInputPacket::handleServerToClient);
        ForgePacketRegistrar.clientbound(FishSchoolSetupPacket.TYPE, FishSchoolSetupPacket.STREAM_CODEC, FishSchoolSetupPacket::handleServerToClient);
        ForgePacketRegistrar.clientbound(FishSchoolStatePacket.TYPE, FishSchoolStatePacket.STREAM_CODEC, FishSchoolStatePacket::handleServerToClient);
        ForgePacketRegistrar.clientbound(QuestActionResultPacket.TYPE, QuestActionResultPacket.STREAM_CODEC, QuestActionResultPacket::handleServerToClient);
        // Reply to RequestQuestLogPacket; its sendToPlayer fills the fishing-game fields with
        // empty values.
        ForgePacketRegistrar.clientbound(QuestSyncPacket.TYPE, QuestSyncPacket.STREAM_CODEC, QuestSyncPacket::handleServerToClient);
        ForgePacketRegistrar.clientbound(ReactionBoostSyncPacket.TYPE, ReactionBoostSyncPacket.STREAM_CODEC, ReactionBoostSyncPacket::handleServerToClient);
        // Carries the fishing tutorial step. EncyclopediaTutorialSyncPacket carries the
        // encyclopedia tutorial's step the same way, as an enum ordinal.
        ForgePacketRegistrar.clientbound(TutorialSyncPacket.TYPE, TutorialSyncPacket.STREAM_CODEC, TutorialSyncPacket::handleServerToClient);
        // Thirteen serverbound registrations, each using handleClientToServer. These run on the
        // server with the sending player taken from the context.
        ForgePacketRegistrar.serverbound(ClaimAllEncyclopediaRewardsPacket.TYPE, ClaimAllEncyclopediaRewardsPacket.STREAM_CODEC, ClaimAllEncyclopediaRewardsPacket::handleClientToServer);
        ForgePacketRegistrar.serverbound(EquipCompanionPacket.TYPE, EquipCompanionPacket.STREAM_CODEC, EquipCompanionPacket::handleClientToServer);
        ForgePacketRegistrar.serverbound(MoveCompanionPacket.TYPE, MoveCompanionPacket.STREAM_CODEC, MoveCompanionPacket::handleClientToServer);
        ForgePacketRegistrar.serverbound(ObserveFishPacket.TYPE, ObserveFishPacket.STREAM_CODEC, ObserveFishPacket::handleClientToServer);
        ForgePacketRegistrar.serverbound(OpenCompanionMenuPacket.TYPE, OpenCompanionMenuPacket.STREAM_CODEC, OpenCompanionMenuPacket::handleClientToServer);
        ForgePacketRegistrar.serverbound(RefreshShopPacket.TYPE, RefreshShopPacket.STREAM_CODEC, RefreshShopPacket::handleClientToServer);
        ForgePacketRegistrar.serverbound(RenameCompanionPacket.TYPE, RenameCompanionPacket.STREAM_CODEC, RenameCompanionPacket::handleClientToServer);
        // Its boolean only decides whether the tutorial hook runs; the full encyclopedia sync is
        // sent either way.
        ForgePacketRegistrar.serverbound(RequestFishEncyclopediaPacket.TYPE, RequestFishEncyclopediaPacket.STREAM_CODEC, RequestFishEncyclopediaPacket::handleClientToServer);
        ForgePacketRegistrar.serverbound(RequestQuestLogPacket.TYPE, RequestQuestLogPacket.STREAM_CODEC, RequestQuestLogPacket::handleClientToServer);
        ForgePacketRegistrar.serverbound(SetAssemblyShapePacket.TYPE, SetAssemblyShapePacket.STREAM_CODEC, SetAssemblyShapePacket::handleClientToServer);
        // Acts only when the player's cursor holds nothing.
        ForgePacketRegistrar.serverbound(TakePileFishPacket.TYPE, TakePileFishPacket.STREAM_CODEC, TakePileFishPacket::handleClientToServer);
        ForgePacketRegistrar.serverbound(TutorialActionPacket.TYPE, TutorialActionPacket.STREAM_CODEC, TutorialActionPacket::handleClientToServer);
        ForgePacketRegistrar.serverbound(UnequipCompanionPacket.TYPE, UnequipCompanionPacket.STREAM_CODEC, UnequipCompanionPacket::handleClientToServer);
    }
}
