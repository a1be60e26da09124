package grill24.fishtastic.client.tooltip;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.level.block.Block;

/** Tooltip data of a fish tank: the blocks of its frame, glass and sand. */
public record FishTankMaterialsTooltip(Block frame, Block glass, Block sand) implements TooltipComponent {
}
