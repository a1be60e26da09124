package grill24.fishtastic.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Taking a fish out of a tank; what it gives back goes to the player's inventory. */
public final class RemoveTankEntryPacket {
    private RemoveTankEntryPacket() {
    }

    /** Puts the stack in the player's inventory, dropping what does not fit. */
    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // An empty stack does nothing. When add returns false, whatever it could not store is
        // dropped at the player.
        if (!stack.isEmpty() && !player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }
}
