package grill24.fishtastic.client.tooltip;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.item.ItemStack;

/** The tooltip part showing a fishing rod's bait, hook and charm. */
public record ClientRodGearTooltip(ItemStack bait, ItemStack hook, ItemStack charm) implements ClientTooltipComponent {
}
