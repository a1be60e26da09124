// Stand-in for Minecraft's CampfireBlock: a campfire, lit when placed, that glows while lit.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public CampfireBlock() {
        super(LIT);
        registerDefaultState(defaultBlockState().setValue(LIT, true));
    }

    @Override
    public int lightEmission(BlockState state) {
        return state.getValue(LIT) ? 15 : 0;
    }
}
