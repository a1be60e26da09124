package grill24.fishtastic.client;

import net.minecraft.world.item.ItemStack;

/** Decides which items get the "tank cosmetic" tooltip line. */
public final class TankCosmeticTooltip {
    private TankCosmeticTooltip() {
    }

    /** No item is marked as a tank cosmetic yet. */
    public static boolean isEligible(ItemStack stack) {
        return false;
    }
}
