// Stand-in for Minecraft's CampfireBlock: a campfire, lit when placed, that glows while lit and takes food to cook.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public class CampfireBlock extends Block implements EntityBlock {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public CampfireBlock() {
        // Only the lit property exists here. Minecraft's campfire states also carry facing, signal
        // fire and waterlogged.
        super(LIT);
        registerDefaultState(defaultBlockState().setValue(LIT, true));
    }

    @Override
    public int lightEmission(BlockState state) {
        return state.getValue(LIT) ? 15 : 0;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CampfireBlockEntity(pos, state);
    }

    /** Food with a campfire recipe goes onto a free slot (on the server); other stacks are left to the empty hand. */
    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                       InteractionHand hand, BlockHitResult hitResult) {
        if (level.getBlockEntity(pos) instanceof CampfireBlockEntity campfire) {
            ItemStack food = player.getItemInHand(hand);
            if (level.recipeAccess().propertySet(RecipePropertySet.CAMPFIRE_INPUT).test(food)) {
                if (level instanceof ServerLevel serverLevel && campfire.placeFood(serverLevel, player, food)) {
                    player.awardStat(Stats.INTERACT_WITH_CAMPFIRE);
                    return InteractionResult.SUCCESS_SERVER;
                }
                return InteractionResult.CONSUME;
            }
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }
}
