// Stand-in for Minecraft's BlockStateModelSet: the baked model of each block state.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public final class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> modelByState = new HashMap<>();

    public @Nullable BlockStateModel get(BlockState state) {
        return modelByState.get(state);
    }
}
