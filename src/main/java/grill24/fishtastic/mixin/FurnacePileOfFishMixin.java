/*
 * Lets a furnace-type block entity cook from a pile of fish by wrapping each static serverTick in
 * a HEAD and a RETURN hook that share two per-thread slots. Before the tick, a pile with cookable
 * fish is copied aside, and a pile without any is pulled out of input slot 0 so vanilla sees
 * nothing to cook. After the tick, the hidden pile is put back. If vanilla used up the input, slot
 * 0 is refilled with the saved copy minus one cookable fish.
 */
package grill24.fishtastic.mixin;

import grill24.fishtastic.FishtasticItems;
import grill24.fishtastic.item.PileOfFishItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class FurnacePileOfFishMixin
{
    /**
     * The shadowed inventory list; index 0 is the input slot that both hooks read and write.
     */
    @Shadow
    protected NonNullList<ItemStack> items;

    /**
     * State for the current server tick: a copy of the pile being cooked from, or a pile
     * without cookable fish that is hidden so vanilla cooking sees an empty input slot.
     */
    @Unique
    private static final ThreadLocal<ItemStack> fishtastic$cookingPile = new ThreadLocal<>();

    /**
     * Holds the original pile, not a copy, while slot 0 is emptied. In any one tick, at most one
     * of this and fishtastic$cookingPile is set.
     */
    @Unique
    private static final ThreadLocal<ItemStack> fishtastic$hiddenPile = new ThreadLocal<>();

    /**
     * The hooks are static because serverTick is static, so the block entity arrives as a
     * parameter instead of through this.
     */
    @Inject(method = "serverTick", at = @At("HEAD"))
    private static void fishtastic$beforeTick(
        ServerLevel level,
        BlockPos pos,
        BlockState state,
        AbstractFurnaceBlockEntity blockEntity,
        CallbackInfo ci)
    {
        // Both slots are cleared first, so state left by an earlier tick on this thread never
        // carries into this furnace.
        fishtastic$cookingPile.remove();
        fishtastic$hiddenPile.remove();

        // Casting through Object lets the block entity be viewed as this class, which gives access
        // to the shadowed items field.
        NonNullList<ItemStack> items = ((FurnacePileOfFishMixin) (Object) blockEntity).items;
        ItemStack input = items.get(0);
        if (!input.is(FishtasticItems.PILE_OF_FISH.value()))
        {
            return;
        }

        if (PileOfFishItem.hasCookableFish(input))
        {
            // A copy is taken because vanilla may shrink or clear the stack in slot 0 during the
            // tick.
            fishtastic$cookingPile.set(input.copy());
        }
        else
        {
            // Emptying the slot keeps vanilla from trying to cook a pile that has nothing cookable
            // left.
            items.set(0, ItemStack.EMPTY);
            fishtastic$hiddenPile.set(input);
        }
    }

    @Inject(method = "serverTick", at = @At("RETURN"))
    private static void fishtastic$afterTick(
        ServerLevel level,
        BlockPos pos,
        BlockState state,
        AbstractFurnaceBlockEntity blockEntity,
        CallbackInfo ci)
    {
        ItemStack cooking = fishtastic$cookingPile.get();
        ItemStack hidden = fishtastic$hiddenPile.get();
        // Nothing was saved, so the input was not a pile and the tick is left as vanilla finished
        // it.
        if (cooking == null && hidden == null)
        {
            return;
        }
        fishtastic$cookingPile.remove();
        fishtastic$hiddenPile.remove();

        NonNullList<ItemStack> items = ((FurnacePileOfFishMixin) (Object) blockEntity).items;

        // A hidden pile is always restored, whatever vanilla did to the empty slot during the
        // tick.
        if (hidden != null)
        {
            items.set(0, hidden);
        }
        else if (items.get(0).isEmpty())
        {
            // An empty slot means vanilla finished a cook and used up the input, so the copy taken
            // before the tick, minus one cookable fish, becomes the new input.
            items.set(0, PileOfFishItem.removeOneCookableFish(cooking));
        }
    }
}
