// Stand-in for Minecraft's Inventory: a player's 36 main slots (hotbar first).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);

    /** The main slots, without armour and offhand. */
    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }
}
