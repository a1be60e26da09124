// Stand-in for Minecraft's LevelChunkSection: one 16x16x16 cube of a chunk; a view over the level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunkSection {
    private final Level level;
    private final int baseX;
    private final int baseY;
    private final int baseZ;
    private final boolean hasFluid;

    /** The section at these section coordinates; {@code hasFluid} says whether any of its blocks holds fluid. */
    public LevelChunkSection(Level level, int sectionX, int sectionY, int sectionZ, boolean hasFluid) {
        this.level = level;
        this.baseX = sectionX << 4;
        this.baseY = sectionY << 4;
        this.baseZ = sectionZ << 4;
        this.hasFluid = hasFluid;
    }

    public boolean hasFluid() {
        return hasFluid;
    }

    /** The block at these coordinates inside the section (0 to 15 each). */
    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(baseX + x, baseY + y, baseZ + z));
    }

    public FluidState getFluidState(int x, int y, int z) {
        return getBlockState(x, y, z).getFluidState();
    }
}
