package grill24.fishtastic.fishtank;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Shared block-state facts about the floor decorations a tank can hold.
 */
public final class FloorCosmetics {

    private FloorCosmetics() {}

    /** The integer properties that measure how "full" a stackable decoration is. */
    private static final List<IntegerProperty> STACK_PROPERTIES =
            List.of(BlockStateProperties.PICKLES, BlockStateProperties.FLOWER_AMOUNT, BlockStateProperties.SEGMENT_AMOUNT);

    /**
     * The quantity property that measures how "full" a stackable decoration is — pickles, flowers,
     * or segments — or {@code null} when {@code state} has none of those.
     */
    @Nullable
    public static IntegerProperty stackProperty(BlockState state) {
        // The first matching property in list order wins, so a state carrying more than one
        // reports pickles before flowers before segments.
        for (IntegerProperty property : STACK_PROPERTIES) {
            if (state.hasProperty(property)) return property;
        }
        return null;
    }

    /** The largest value {@code property} can take: the fullest a decoration can be. */
    public static int maxCount(IntegerProperty property) {
        // Uses the possible values rather than a fixed constant, so each property reports its own
        // ceiling.
        return Collections.max(property.getPossibleValues());
    }

    /**
     * The form of a decoration for display. A sweet berry bush is shown fully grown; every other
     * state is returned unchanged.
     */
    public static BlockState displayState(BlockState state) {
        // Only the age is forced to 3; every other property of the bush state is kept.
        if (state.is(Blocks.SWEET_BERRY_BUSH)) return state.setValue(BlockStateProperties.AGE_3, 3);
        return state;
    }

    /**
     * The upper half of a two-tall plant, keeping the rest of {@code state}'s properties, or
     * {@code null} when {@code state} has no double-block half.
     */
    @Nullable
    public static BlockState upperHalf(BlockState state) {
        // Returns null rather than throwing, since setValue fails on a state without the property.
        if (!state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) return null;
        return state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER);
    }
}
