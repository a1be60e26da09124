// Stand-in for Minecraft's LiquidBlock: a block that is a fluid source.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;

public class LiquidBlock extends Block {
    public LiquidBlock(Fluid fluid) {
        super(fluid);
    }
}
