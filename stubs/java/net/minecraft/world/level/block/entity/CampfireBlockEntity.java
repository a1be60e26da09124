// Stand-in for Minecraft's CampfireBlockEntity: a campfire's four slots of food being cooked.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class CampfireBlockEntity extends BlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);

    public CampfireBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CAMPFIRE, pos, state);
    }

    /** The food on the campfire, one slot each. */
    public NonNullList<ItemStack> getItems() {
        return items;
    }

    /**
     * Takes one of the stack into the first free slot, if it has a campfire recipe; false when it has none
     * or every slot is taken.
     */
    public boolean placeFood(ServerLevel level, @Nullable LivingEntity entity, ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                if (!level.recipeAccess().propertySet(RecipePropertySet.CAMPFIRE_INPUT).test(stack)) {
                    return false;
                }
                items.set(i, stack.copyWithCount(1));
                // The entity argument is ignored and the stack always shrinks, unlike Minecraft,
                // which leaves it whole for an entity with infinite materials.
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }
}
