/*
 * Reports that the Companions tab was opened, so the server opens the companions menu for that
 * player and notifies the companion tutorial manager. The stack uses the optional untrusted codec,
 * which accepts an empty stack and is the library's variant for item stacks received from clients.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.compat.GelatinOpenMenuCompat;
import grill24.fishtastic.tutorial.CompanionTutorialManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Client → server: the Companions tab was opened. */
public record OpenCompanionMenuPacket(ItemStack species) implements CustomPacketPayload {

    public static final Type<OpenCompanionMenuPacket> TYPE =
            new Type<>(Fishtastic.id("open_companion_menu"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCompanionMenuPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC,
                    OpenCompanionMenuPacket::species,
                    OpenCompanionMenuPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClientToServer(OpenCompanionMenuPacket packet, FishtasticPackets.IPacketContext ctx) {
        ctx.enqueueWork(() -> {
            // Acts only for a server player. The menu is opened first, then the tutorial manager
            // is told the tab was opened.
            if (ctx.getPlayer() instanceof ServerPlayer player) {
                GelatinOpenMenuCompat.openCompanionsMenu(player);
                CompanionTutorialManager.onCompanionsTabOpened(player);
            }
        });
    }
}
