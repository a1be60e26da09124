// Stand-in for Minecraft's ItemStackTemplate: an immutable item, count and data, from which stacks are made.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.component.DataComponentType;

public record ItemStackTemplate(Item item, int count, Map<DataComponentType<?>, Object> components) {
    public ItemStackTemplate {
        components = Map.copyOf(components);
    }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        return new ItemStackTemplate(stack.getItem(), stack.getCount(), stack.components());
    }

    @SuppressWarnings("unchecked")
    public ItemStack create() {
        ItemStack stack = new ItemStack(item, count);
        components.forEach((type, value) -> stack.set((DataComponentType<Object>) type, value));
        return stack;
    }

    public ItemStackTemplate withCount(int newCount) {
        return new ItemStackTemplate(item, newCount, components);
    }
}
