/*
 * Reads a stack's fish quality from the FISH_QUALITY data component; a stack without that
 * component gives null, so callers must handle an unset quality.
 */
package grill24.fishtastic.util;

import grill24.fishtastic.FishtasticDataComponents;
import grill24.fishtastic.component.FishQuality;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** A fish's quality, kept on its stack. */
public final class FishQualityHelper {
    private FishQualityHelper() {
    }

    public static @Nullable FishQuality.Quality getQuality(ItemStack stack) {
        return stack.get(FishtasticDataComponents.FISH_QUALITY.value());
    }
}
