/*
 * Moves one fish matching the sent stack from the player's carried piles onto the cursor.
 * Companions.takeOneFromPiles picks the fish, and its result becomes the carried stack.
 */
package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.companion.Companions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Client to server: take one fish like this out of a carried pile, onto the cursor. */
public record TakePileFishPacket(ItemStack fish) implements CustomPacketPayload {
    public static final Type<TakePileFishPacket> TYPE = new Type<>(Fishtastic.id("take_pile_fish"));

    /**
     * The optional stack codec also decodes an empty stack, so the record can hold one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TakePileFishPacket> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC, TakePileFishPacket::fish, TakePileFishPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClientToServer(TakePileFishPacket packet, FishtasticPackets.IPacketContext context) {
        context.enqueueWork(() -> {
            if (context.getPlayer() instanceof ServerPlayer player) {
                // Runs only with an empty cursor, so a stack the player already holds is never
                // replaced; otherwise the request is ignored.
                if (player.containerMenu.getCarried().isEmpty()) {
                    player.containerMenu.setCarried(Companions.takeOneFromPiles(player, packet.fish()));
                }
            }
        });
    }
}
