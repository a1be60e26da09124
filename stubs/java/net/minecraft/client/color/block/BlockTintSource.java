// Stand-in for Minecraft's BlockTintSource: the tint colour of one tint index of a block.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockTintSource {
    int color(BlockState state);

    int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos);
}
