// Stand-in for Minecraft's Block: a kind of block, with the properties its states carry.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

public class Block {
    private BlockState defaultState;
    private final FluidState fluidState;
    private int lightEmission;
    private final List<Property<?>> properties;

    /** A block that is a source of this fluid. */
    protected Block(Fluid fluid) {
        this.defaultState = new BlockState(this, Map.of());
        this.fluidState = fluid.defaultFluidState();
        this.properties = List.of();
    }

    /** A block whose states carry these properties, each starting at its first possible value. */
    public Block(Property<?>... properties) {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.getPossibleValues().get(0));
        this.defaultState = new BlockState(this, values);
        this.fluidState = Fluids.EMPTY.defaultFluidState();
        this.properties = List.of(properties);
    }

    public FluidState fluidState() {
        return fluidState;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** Every state of this block: each combination of its properties' values. */
    public StateDefinition<Block, BlockState> getStateDefinition() {
        return StateDefinition.of(this, defaultState, properties);
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    /** Makes this block glow at this light level (0 to 15). */
    public Block withLightEmission(int level) {
        this.lightEmission = level;
        return this;
    }

    /** How much light a block in this state gives off, 0 to 15. */
    public int lightEmission(BlockState state) {
        return lightEmission;
    }

    /** A player uses the held stack on a placed block of this kind; a plain block leaves it to the empty hand. */
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                       InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /** This block's entry in the block registry. */
    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        // Gives just the registry name here; Minecraft wraps it as Block{name}.
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
