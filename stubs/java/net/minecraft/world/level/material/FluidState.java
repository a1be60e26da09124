// Stand-in for Minecraft's FluidState: the fluid in one block.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid;
    }

    /** How high the fluid stands in its block: full under more of the same fluid, otherwise 8/9 of a block. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) {
            return 0.0F;
        }
        BlockPos above = new BlockPos(pos.getX(), pos.getY() + 1, pos.getZ());
        // Every fluid is treated as a source, unlike Minecraft, where flowing fluid stands lower.
        return level.getBlockState(above).getFluidState().getType() == fluid ? 1.0F : 8.0F / 9.0F;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tag.location().getNamespace().equals("minecraft") && tag.location().getPath().equals(fluid.name());
    }
}
