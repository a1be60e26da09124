package grill24.fishtastic;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;

/** Reads and writes the vanilla data components the mod keeps on its stacks. */
public final class FishtasticItemData {
    private FishtasticItemData() {
    }

    /** The stacks held inside {@code stack}; empty when it holds none. */
    public static BundleContents bundleContentsOrEmpty(ItemStack stack) {
        return stack.getOrDefault(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
    }

    public static void setBundleContents(ItemStack stack, BundleContents contents) {
        stack.set(DataComponents.BUNDLE_CONTENTS, contents);
    }
}
