// Stand-in for Minecraft's RecipePropertySet: the items that one kind of recipe (furnace, campfire) takes as input.
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

public final class RecipePropertySet {
    public static final ResourceKey<? extends Registry<RecipePropertySet>> TYPE_KEY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe_property_set"));
    public static final ResourceKey<RecipePropertySet> FURNACE_INPUT = key("furnace_input");
    public static final ResourceKey<RecipePropertySet> CAMPFIRE_INPUT = key("campfire_input");

    private final Predicate<ItemStack> inputs;

    public RecipePropertySet(Predicate<ItemStack> inputs) {
        this.inputs = inputs;
    }

    /** Whether a recipe of this kind takes this stack as input. */
    public boolean test(ItemStack stack) {
        return inputs.test(stack);
    }

    private static ResourceKey<RecipePropertySet> key(String name) {
        return ResourceKey.create(TYPE_KEY, Identifier.withDefaultNamespace(name));
    }
}
