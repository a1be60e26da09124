package grill24.fishtastic.component;

import net.minecraft.world.level.block.Block;

/** The blocks a fish tank is built from. */
public record FishTankMaterials(Block frame, Block sand, Block glass) {
}
