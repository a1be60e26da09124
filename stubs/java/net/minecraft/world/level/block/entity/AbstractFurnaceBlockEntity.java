// Stand-in for Minecraft's AbstractFurnaceBlockEntity: a furnace's input, fuel and result slots, its fire and its cooking over ticks.
package net.minecraft.world.level.block.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity implements Container {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;

    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    private final ResourceKey<RecipePropertySet> recipeKind;
    private int litTimeRemaining;
    private int cookingTimer;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                         ResourceKey<RecipePropertySet> recipeKind) {
        super(type, pos, state);
        this.recipeKind = recipeKind;
    }

    /**
     * One tick: the fire burns down; while the input has a recipe whose result fits, a new fuel item is lit
     * when the fire is out, and the input cooks; when its cooking time is reached, one input item becomes
     * the result. Without something to cook the cooking starts over.
     */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        if (furnace.litTimeRemaining > 0) {
            furnace.litTimeRemaining--;
        }
        ItemStack input = furnace.items.get(SLOT_INPUT);
        Optional<RecipeManager.CookingRecipe> recipe = input.isEmpty() ? Optional.empty()
                : level.recipeAccess().getRecipeFor(furnace.recipeKind, input);
        if (recipe.isEmpty() || !furnace.resultFits(recipe.get())) {
            furnace.cookingTimer = 0;
            return;
        }
        ItemStack fuel = furnace.items.get(SLOT_FUEL);
        if (furnace.litTimeRemaining == 0 && burnDuration(fuel) > 0) {
            furnace.litTimeRemaining = burnDuration(fuel);
            fuel.shrink(1);
        }
        if (furnace.litTimeRemaining == 0) {
            furnace.cookingTimer = 0;
            return;
        }
        if (++furnace.cookingTimer >= recipe.get().cookingTime()) {
            furnace.cookingTimer = 0;
            ItemStack result = furnace.items.get(SLOT_RESULT);
            if (result.isEmpty()) {
                furnace.items.set(SLOT_RESULT, new ItemStack(recipe.get().result()));
            } else {
                result.setCount(result.getCount() + 1);
            }
            input.shrink(1);
        }
    }

    private boolean resultFits(RecipeManager.CookingRecipe recipe) {
        ItemStack result = items.get(SLOT_RESULT);
        return result.isEmpty() || result.is(recipe.result()) && result.getCount() < result.getMaxStackSize();
    }

    /** How many ticks one item of this fuel burns: coal 1600 (eight items' cooking); nothing else burns here. */
    private static int burnDuration(ItemStack fuel) {
        // Only coal burns in this stub; Minecraft's furnace accepts every item in its fuel values.
        return fuel.is(Items.COAL) ? 1600 : 0;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    @Override
    public void setChanged() {
    }
}
