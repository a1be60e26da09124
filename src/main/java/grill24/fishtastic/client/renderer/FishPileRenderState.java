/*
 * Carries a fish pile's stacks, empty by default, and a block position hash from the block entity
 * to its renderer.
 */
package grill24.fishtastic.client.renderer;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.item.ItemStack;

public class FishPileRenderState extends BlockEntityRenderState {
    public List<ItemStack> fish = Collections.emptyList();
    public int blockPosHash = 0;
}
