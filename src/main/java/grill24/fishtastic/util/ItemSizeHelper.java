package grill24.fishtastic.util;

import grill24.fishtastic.FishtasticDataComponents;

import net.minecraft.world.item.ItemStack;

/** A fish's size in centimetres, kept on its stack. */
public final class ItemSizeHelper {
    private ItemSizeHelper() {
    }

    public static boolean hasSize(ItemStack stack) {
        return stack.has(FishtasticDataComponents.FISH_SIZE.value());
    }

    /** The size, or 0 when the stack has none. */
    public static float getSize(ItemStack stack) {
        // A missing size and a size of 0 read the same; use hasSize to tell them apart.
        return stack.getOrDefault(FishtasticDataComponents.FISH_SIZE.value(), 0F);
    }

    public static void setSize(ItemStack stack, float centimetres) {
        // Replaces any size already on the stack.
        stack.set(FishtasticDataComponents.FISH_SIZE.value(), centimetres);
    }
}
