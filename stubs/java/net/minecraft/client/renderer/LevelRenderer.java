// Stand-in for Minecraft's LevelRenderer: draws the level; here it counts full rebuilds and reads light.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    private int rebuilds;

    /** Throws away every built chunk mesh, so all are built again. */
    public void allChanged() {
        rebuilds++;
    }

    public int rebuilds() {
        return rebuilds;
    }

    /** Sky light in the high half, block light in the low half, each times 16. */
    public static int getLightCoords(BlockAndTintGetter level, BlockPos pos) {
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = level.getBrightness(LightLayer.BLOCK, pos);
        return sky << 20 | block << 4;
    }
}
