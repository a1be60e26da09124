/*
 * A block entity with no state of its own. Its constructor reads the FISH_PILE holder, so that
 * type must be registered before any pile block entity is created.
 */
package grill24.fishtastic.blockentity;

import grill24.fishtastic.FishtasticBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The block entity of a pile of fish. */
public class FishPileBlockEntity extends BlockEntity {
    public FishPileBlockEntity(BlockPos pos, BlockState state) {
        super(FishtasticBlockEntityTypes.FISH_PILE.value(), pos, state);
    }
}
