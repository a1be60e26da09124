// Stand-in for Minecraft's AbstractContainerMenu: an open menu whose slots the client mirrors.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private ItemStack carried = ItemStack.EMPTY;

    /** The stack held on the cursor while this menu is open. */
    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** Sends changed slots to the client; the stand-in client reads the server's inventory directly. */
    public void broadcastChanges() {
    }
}
