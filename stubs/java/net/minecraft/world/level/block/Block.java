// Stand-in for Minecraft's Block: a kind of block, with the properties its states carry.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Block {
    private final BlockState defaultState;
    private final FluidState fluidState;

    /** A block that is a source of this fluid. */
    protected Block(Fluid fluid) {
        this.defaultState = new BlockState(this, Map.of());
        this.fluidState = fluid.defaultFluidState();
    }

    /** A block whose states carry these properties, each starting at its first possible value. */
    public Block(Property<?>... properties) {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.getPossibleValues().get(0));
        this.defaultState = new BlockState(this, values);
        this.fluidState = Fluids.EMPTY.defaultFluidState();
    }

    public FluidState fluidState() {
        return fluidState;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
