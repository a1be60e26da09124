// Stand-in for Minecraft's ClipContext: a ray from one point to another, and which blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final @Nullable Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Whether the ray stops in this block. */
    boolean stopsAt(BlockGetter level, BlockPos pos, BlockState state) {
        return block.stops(level, pos, state) || fluid.stops(state.getFluidState());
    }

    public enum Block {
        /** Blocks that entities collide with. */
        COLLIDER;

        boolean stops(BlockGetter level, BlockPos pos, BlockState state) {
            // Any non-empty collision shape stops the ray here, however small.
            return !state.getCollisionShape(level, pos).isEmpty();
        }
    }

    public enum Fluid {
        /** Fluids never stop the ray. */
        NONE;

        boolean stops(FluidState state) {
            return false;
        }
    }
}
