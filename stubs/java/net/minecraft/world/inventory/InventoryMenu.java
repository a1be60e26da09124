// Stand-in for Minecraft's InventoryMenu: the menu of a player's own inventory: its 27 main slots, then the hotbar.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Container inventory) {
        // Main slots are menu slots 0-26 here, 9-35 in Minecraft.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }
}
