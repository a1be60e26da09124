// Stand-in for Minecraft's InventoryMenu: the menu of a player's own inventory.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
