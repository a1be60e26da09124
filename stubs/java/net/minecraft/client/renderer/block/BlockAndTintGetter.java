// Stand-in for Minecraft's BlockAndTintGetter: a view of the world that tints and lighting can read.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

public interface BlockAndTintGetter {
    /** The light of one layer at this position, 0 to 15. */
    int getBrightness(LightLayer layer, BlockPos pos);
}
