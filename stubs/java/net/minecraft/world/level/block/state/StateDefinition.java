// Stand-in for Minecraft's StateDefinition: the properties of a block and every state they make.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final O owner;
    private final List<S> states;

    private StateDefinition(O owner, List<S> states) {
        this.owner = owner;
        this.states = List.copyOf(states);
    }

    /** The states of {@code owner}: {@code base} with each combination of the values of {@code properties}. */
    public static <O> StateDefinition<O, BlockState> of(O owner, BlockState base, List<Property<?>> properties) {
        List<BlockState> states = List.of(base);
        for (Property<?> property : properties) states = expand(states, property);
        return new StateDefinition<>(owner, states);
    }

    private static <T extends Comparable<T>> List<BlockState> expand(List<BlockState> states, Property<T> property) {
        List<BlockState> next = new ArrayList<>();
        for (BlockState state : states) {
            for (T value : property.getPossibleValues()) next.add(state.setValue(property, value));
        }
        return next;
    }

    public O getOwner() {
        return owner;
    }

    public List<S> getPossibleStates() {
        return states;
    }
}
