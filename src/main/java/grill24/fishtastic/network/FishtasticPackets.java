package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/** The mod's packet ids and the context their handlers run in. */
public final class FishtasticPackets {
    public static final Identifier CLAIM_ALL_ENCYCLOPEDIA_REWARDS_ID = Fishtastic.id("claim_all_encyclopedia_rewards");
    public static final Identifier OBSERVE_FISH_ID = Fishtastic.id("observe_fish");
    public static final Identifier BOND_COMPANION_ID = Fishtastic.id("bond_companion");
    public static final Identifier MOVE_COMPANION_ID = Fishtastic.id("move_companion");
    public static final Identifier COMPANION_PARTY_SYNC_ID = Fishtastic.id("companion_party_sync");
    public static final Identifier REFRESH_SHOP_ID = Fishtastic.id("refresh_shop");
    public static final Identifier COMPANION_FEEDBACK_ID = Fishtastic.id("companion_feedback");
    public static final Identifier UNEQUIP_COMPANION_ID = Fishtastic.id("unequip_companion");
    public static final Identifier SET_ASSEMBLY_SHAPE_ID = Fishtastic.id("set_assembly_shape");

    private FishtasticPackets() {
    }

    /** Where a packet is handled: its side's main thread, and the player it concerns. */
    public interface IPacketContext {
        void enqueueWork(Runnable work);

        Player getPlayer();
    }
}
