package grill24.fishtastic.client.ambient;

import grill24.fishsim.ambient.WaterDiscovery;
import grill24.fishtastic.ecology.AmbientFluid;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

import org.jetbrains.annotations.Nullable;

/** Water discovery's view of the client level: loaded chunks, the ambient fluid and solid blocks, counted. */
public final class AmbientWaterSource implements WaterDiscovery.WorldSource {
    /**
     * With no level, every query answers false, though the counters still count it.
     */
    private @Nullable ClientLevel level;
    private AmbientFluid fluid = AmbientFluid.WATER;
    /** The fluid tag of {@link #fluid}, picked once per level rather than per scanned cell. */
    private TagKey<Fluid> fluidTag = FluidTags.WATER;
    /** Reused for every cell read, so a scan does not allocate a position per cell. */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    private long flagReads;
    private long fluidReads;
    private long collisionReads;

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        // Without a level the fluid defaults to water. Otherwise the dimension's id picks the
        // fluid.
        this.fluid = level == null ? AmbientFluid.WATER
                : AmbientFluid.forDimension(level.dimension().identifier().toString());
        // Any fluid other than LAVA matches the water tag.
        this.fluidTag = fluid == AmbientFluid.LAVA ? FluidTags.LAVA : FluidTags.WATER;
    }

    /** The fluid this level's ambient fish swim in. */
    public AmbientFluid fluid() {
        return fluid;
    }

    public void resetCounters() {
        // Zero these before a scan to get per-scan read counts.
        flagReads = fluidReads = collisionReads = 0L;
    }

    public long flagReads() {
        return flagReads;
    }

    public long fluidReads() {
        return fluidReads;
    }

    public long collisionReads() {
        return collisionReads;
    }

    @Override
    public boolean loaded(int x, int z) {
        flagReads++;
        // Shifting by 4 is floor division by 16, so x = -1 falls in chunk -1, not chunk 0.
        return level != null && level.hasChunk(x >> 4, z >> 4);
    }

    @Override
    public boolean fluid(int x, int y, int z) {
        fluidReads++;
        // The shared cursor makes this source unsafe to query from more than one thread at once.
        return level != null && level.getFluidState(cursor.set(x, y, z)).is(fluidTag);
    }

    @Override
    public boolean solid(int x, int y, int z) {
        collisionReads++;
        BlockPos pos = cursor.set(x, y, z);
        // Any non-empty collision shape counts as solid, partial blocks included.
        return level != null && !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
