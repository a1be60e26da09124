// Stand-in for Minecraft's CreativeModeInventoryScreen: the creative inventory, whose tabs include the player's inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private boolean inventoryOpen;

    public CreativeModeInventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.empty());
    }

    /** Whether the inventory tab (not an item tab) is shown. */
    public boolean isInventoryOpen() {
        // Always false in this stub; Minecraft's tracks the selected tab.
        return inventoryOpen;
    }
}
