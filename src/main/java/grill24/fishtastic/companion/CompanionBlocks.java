package grill24.fishtastic.companion;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Collision rules for a companion's physics.
 *
 * <p>Open doors and open trapdoors collide with nothing, so a follower passes
 * through an open doorway without snagging on the swung panel. Every other
 * block keeps its normal collision shape.
 */
public final class CompanionBlocks {

    private CompanionBlocks() {}

    public static VoxelShape collision(BlockState state, BlockGetter level, BlockPos pos) {
        // An open door or trapdoor yields an empty shape so a follower walks through the doorway.
        // A closed one, like any other block, falls through to its normal collision shape.
        if (state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.OPEN)) return Shapes.empty();
        if (state.getBlock() instanceof TrapDoorBlock && state.getValue(TrapDoorBlock.OPEN)) return Shapes.empty();
        return state.getCollisionShape(level, pos);
    }
}
