// Stand-in for Minecraft's RecipeManager: the world's recipes; here only the cooking recipes (smelting and campfire cooking) of the data packs on the class path.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class RecipeManager implements RecipeAccess {
    /** One cooking recipe: its kind (furnace or campfire), what it takes, what it makes and for how many ticks. */
    public record CookingRecipe(ResourceKey<RecipePropertySet> kind, Predicate<ItemStack> input, Item result,
                                int cookingTime) {
    }

    /** The recipe types read, by the kind of cooking they are. */
    private static final Map<Identifier, ResourceKey<RecipePropertySet>> COOKING_TYPES = Map.of(
            Identifier.withDefaultNamespace("smelting"), RecipePropertySet.FURNACE_INPUT,
            Identifier.withDefaultNamespace("campfire_cooking"), RecipePropertySet.CAMPFIRE_INPUT);

    private @Nullable List<CookingRecipe> recipes;

    @Override
    public RecipePropertySet propertySet(ResourceKey<RecipePropertySet> key) {
        return new RecipePropertySet(stack -> getRecipeFor(key, stack).isPresent());
    }

    /** The first recipe of this kind that takes this stack. */
    public Optional<CookingRecipe> getRecipeFor(ResourceKey<RecipePropertySet> kind, ItemStack input) {
        return recipes().stream().filter(r -> r.kind().equals(kind) && r.input().test(input)).findFirst();
    }

    /**
     * The cooking recipes under {@code data/<namespace>/recipe/}, read when first asked for (the items
     * they name are registered by then): ingredient an item id or a {@code #tag}, result, cooking time.
     */
    private synchronized List<CookingRecipe> recipes() {
        if (recipes == null) {
            recipes = new ArrayList<>();
            for (Map.Entry<Identifier, JsonElement> file : RegistryDataLoader.readJson("recipe")) {
                JsonObject json = file.getValue().getAsJsonObject();
                ResourceKey<RecipePropertySet> kind = COOKING_TYPES.get(Identifier.parse(json.get("type").getAsString()));
                if (kind == null) continue;
                // An ingredient written as a list of several items makes getAsString throw here;
                // Minecraft accepts lists.
                String ingredient = json.get("ingredient").getAsString();
                Predicate<ItemStack> input;
                if (ingredient.startsWith("#")) {
                    TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(ingredient.substring(1)));
                    input = stack -> stack.is(tag);
                } else {
                    Identifier item = Identifier.parse(ingredient);
                    input = stack -> item.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
                }
                Item result = BuiltInRegistries.ITEM.getValue(Identifier.parse(json.getAsJsonObject("result").get("id").getAsString()));
                // A missing cookingtime throws here; Minecraft uses a default.
                recipes.add(new CookingRecipe(kind, input, result, json.get("cookingtime").getAsInt()));
            }
        }
        return recipes;
    }
}
