/*
 * A block entity with no state of its own. Its constructor reads the FISH_TANK holder, so that
 * type must be registered before any tank block entity is created.
 */
package grill24.fishtastic.blockentity;

import grill24.fishtastic.FishtasticBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The block entity of a fish tank. */
public class FishTankBlockEntity extends BlockEntity {
    public FishTankBlockEntity(BlockPos pos, BlockState state) {
        super(FishtasticBlockEntityTypes.FISH_TANK.value(), pos, state);
    }
}
