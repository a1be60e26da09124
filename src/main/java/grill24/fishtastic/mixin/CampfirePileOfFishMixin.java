/*
 * Lets a player holding a pile of fish feed its cookable fish to a campfire one use at a time, and
 * otherwise leaves the click to vanilla. The hook runs before vanilla's item-on-block handling. It
 * either returns early so vanilla proceeds, or sets a result, which cancels vanilla. Only the
 * server actually places food. The client and failed placements still report CONSUME, so the click
 * is taken without falling through to other behaviour.
 */
package grill24.fishtastic.mixin;

import grill24.fishtastic.FishtasticItems;
import grill24.fishtastic.item.PileOfFishItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a player holding a pile of fish place its cookable fish on a campfire one at a time.
 * The peeked cookable fish goes onto the campfire, and once it is used up the held pile
 * is replaced by the pile with that fish removed.
 */
@Mixin(CampfireBlock.class)
public class CampfirePileOfFishMixin
{
    /**
     * Runs at HEAD and may cancel. Setting any return value on cir skips the vanilla useItemOn
     * body, and returning without one lets vanilla run unchanged.
     */
    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void fishtastic$placeFishFromPile(ItemStack itemStack, BlockState state,
                                           Level level, BlockPos pos,
                                           Player player, InteractionHand hand,
                                           BlockHitResult hitResult,
                                           CallbackInfoReturnable<InteractionResult> cir)
    {
        // The held stack is read from the hand rather than taken from the itemStack parameter, so
        // the pile written back below goes into the same hand.
        ItemStack pile = player.getItemInHand(hand);
        // Any other item, or a campfire position with no campfire block entity, falls through to
        // vanilla untouched.
        if (!pile.is(FishtasticItems.PILE_OF_FISH.value())
                || !(level.getBlockEntity(pos) instanceof CampfireBlockEntity campfire))
        {
            return;
        }

        // The peeked fish is a stack taken from the pile; the pile itself is not changed here.
        ItemStack fish = PileOfFishItem.peekCookableFish(pile);
        // An empty peek or a fish with no campfire recipe returns without a result. Vanilla then
        // handles the pile as an ordinary item.
        if (fish.isEmpty()
                || !level.recipeAccess().propertySet(RecipePropertySet.CAMPFIRE_INPUT).test(fish))
        {
            return;
        }

        // On the client the level is not a ServerLevel, so the else branch answers CONSUME. The
        // same answer covers a server-side placeFood that fails, for example when every campfire
        // slot is taken.
        if (level instanceof ServerLevel serverLevel
                && campfire.placeFood(serverLevel, player, fish))
        {
            // The pile is rebuilt only when placeFood emptied the peeked stack; if the stack still
            // has items, the held pile stays as it was.
            if (fish.isEmpty())
            {
                player.setItemInHand(hand, PileOfFishItem.removeOneCookableFish(pile));
            }
            player.awardStat(Stats.INTERACT_WITH_CAMPFIRE);
            cir.setReturnValue(InteractionResult.SUCCESS_SERVER);
        }
        else
        {
            cir.setReturnValue(InteractionResult.CONSUME);
        }
    }
}
