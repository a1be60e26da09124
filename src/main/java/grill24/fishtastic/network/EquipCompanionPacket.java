/*
 * Carries a client request to bond an item stack as a companion into an optional party slot. On
 * the server thread the request is passed to Companions.bond. The result is always answered with
 * exactly one CompanionFeedbackPacket.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.companion.Companions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Asks the server to bond a fish as a companion; the slot is -1 when none is given. */
public record EquipCompanionPacket(ItemStack fish, int slot) implements CustomPacketPayload
{
    /**
     * Uses Companions.FIRST_EMPTY as the slot when the caller names none.
     */
    public EquipCompanionPacket(ItemStack fish)
    {
        this(fish, Companions.FIRST_EMPTY);
    }

    public static final Type<EquipCompanionPacket> TYPE = new Type<>(FishtasticPackets.BOND_COMPANION_ID);
    /**
     * The stack codec is the optional, untrusted variant, so an empty stack can be sent and client
     * data is decoded with the stricter checks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EquipCompanionPacket> STREAM_CODEC =
        StreamCodec.composite(
            ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC,
            EquipCompanionPacket::fish,
            ByteBufCodecs.VAR_INT,
            EquipCompanionPacket::slot,
            EquipCompanionPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    public static void handleClientToServer(EquipCompanionPacket packet, FishtasticPackets.IPacketContext ctx)
    {
        ctx.enqueueWork(() ->
        {
            // Packets from anything other than a ServerPlayer are dropped without a reply.
            if (!(ctx.getPlayer() instanceof ServerPlayer player)) return;
            Companions.BondResult result = Companions.bond(player, packet.fish(), packet.slot());
            // Each bond result is mapped to a feedback outcome and sent back only to the
            // requesting player.
            FishtasticTransport.sendToPlayer(player, new CompanionFeedbackPacket(CompanionFeedbackPacket.of(result)));
        });
    }
}
