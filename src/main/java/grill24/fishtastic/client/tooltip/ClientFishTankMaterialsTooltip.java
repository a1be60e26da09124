package grill24.fishtastic.client.tooltip;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.level.block.Block;

/** The tooltip part showing a fish tank's frame, glass and sand. */
public record ClientFishTankMaterialsTooltip(Block frame, Block glass, Block sand) implements ClientTooltipComponent {
}
