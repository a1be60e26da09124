// Stand-in for Minecraft's BlockColors: the tint sources registered for each block.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public final class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    public void register(List<BlockTintSource> tints, Block... blocks) {
        for (Block block : blocks) sources.put(block, tints);
    }

    public @Nullable BlockTintSource getTintSource(BlockState state, int index) {
        List<BlockTintSource> tints = sources.get(state.getBlock());
        return tints == null || index < 0 || index >= tints.size() ? null : tints.get(index);
    }
}
