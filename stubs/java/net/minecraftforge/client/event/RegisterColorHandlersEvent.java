// Stand-in for Forge's RegisterColorHandlersEvent: Block registers block tint sources into the game's BlockColors.
package net.minecraftforge.client.event;

import java.util.List;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RegisterColorHandlersEvent {
    private RegisterColorHandlersEvent() {
    }

    public static final class Block {
        public static final EventBus<Block> BUS = EventBus.create(Block.class);

        private final BlockColors blockColors;

        public Block(BlockColors blockColors) {
            this.blockColors = blockColors;
        }

        public void register(List<BlockTintSource> tints, net.minecraft.world.level.block.Block... blocks) {
            blockColors.register(tints, blocks);
        }
    }
}
