// Stand-in for Minecraft's RecipeManager: the world's recipes; here only the few cooking recipes the mod's fish need.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RecipeManager implements RecipeAccess {
    /** One cooking recipe: its kind (furnace or campfire), what it takes, what it makes and for how many ticks. */
    public record CookingRecipe(ResourceKey<RecipePropertySet> kind, Predicate<ItemStack> input, Item result,
                                int cookingTime) {
    }

    private static final TagKey<Item> MOD_FISH = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("fishtastic", "fish"));
    private static final Identifier PILE_OF_FISH = Identifier.fromNamespaceAndPath("fishtastic", "pile_of_fish");

    /**
     * The mod ships no cooking recipe, and its raw fish (tag fishtastic:fish) have no cooked form of their
     * own: they cook into cooked cod, on a campfire and in a furnace; a pile of fish cooks in a furnace too
     * (the mod's furnace mixin lets only a pile with a raw fish in it be seen).
     */
    private final List<CookingRecipe> recipes = List.of(
            new CookingRecipe(RecipePropertySet.FURNACE_INPUT, stack -> stack.is(MOD_FISH), Items.COOKED_COD, 200),
            new CookingRecipe(RecipePropertySet.CAMPFIRE_INPUT, stack -> stack.is(MOD_FISH), Items.COOKED_COD, 600),
            new CookingRecipe(RecipePropertySet.FURNACE_INPUT,
                    stack -> PILE_OF_FISH.equals(BuiltInRegistries.ITEM.getKey(stack.getItem())), Items.COOKED_COD, 200));

    @Override
    public RecipePropertySet propertySet(ResourceKey<RecipePropertySet> key) {
        return new RecipePropertySet(stack -> getRecipeFor(key, stack).isPresent());
    }

    /** The first recipe of this kind that takes this stack. */
    public Optional<CookingRecipe> getRecipeFor(ResourceKey<RecipePropertySet> kind, ItemStack input) {
        return recipes.stream().filter(r -> r.kind().equals(kind) && r.input().test(input)).findFirst();
    }
}
