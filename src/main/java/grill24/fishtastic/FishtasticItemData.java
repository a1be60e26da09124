package grill24.fishtastic;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;

import org.jetbrains.annotations.Nullable;

/** Reads and writes the vanilla data components the mod keeps on its stacks. */
public final class FishtasticItemData {
    private FishtasticItemData() {
    }

    /** The stacks held inside {@code stack}; empty when it holds none. */
    public static BundleContents bundleContentsOrEmpty(ItemStack stack) {
        // Never null, because a stack without the component reads as BundleContents.EMPTY.
        return stack.getOrDefault(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
    }

    public static void setBundleContents(ItemStack stack, BundleContents contents) {
        // Replaces whatever contents the stack held before.
        stack.set(DataComponents.BUNDLE_CONTENTS, contents);
    }

    /** Names the stack; null removes the name. */
    public static void setCustomName(ItemStack stack, @Nullable Component name) {
        stack.set(DataComponents.CUSTOM_NAME, name);
    }

    public static @Nullable Component customName(ItemStack stack) {
        // Null when the stack has no custom name.
        return stack.get(DataComponents.CUSTOM_NAME);
    }

    /** The tooltip frame the stack asks for, if any. */
    public static @Nullable Identifier tooltipStyle(ItemStack stack) {
        // Null when the stack asks for no frame.
        return stack.get(DataComponents.TOOLTIP_STYLE);
    }

    /** Same item, count and data. */
    public static boolean matches(ItemStack a, ItemStack b) {
        // Counts must match too, so a stack of 2 fish does not match a stack of 3.
        return ItemStack.matches(a, b);
    }

    /** Same item with the same data, whatever the counts. */
    public static boolean isSameItemSameData(ItemStack a, ItemStack b) {
        // A stack of 2 and a stack of 3 of the same fish with the same data count as equal here.
        return ItemStack.isSameItemSameComponents(a, b);
    }
}
