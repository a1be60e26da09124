package grill24.fishtastic;

import grill24.fishtastic.architectury.RegistrationApiSided;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;

/** The mod's blocks. */
public final class FishtasticBlocks {
    public static Holder<Block> FISH_TANK;

    private FishtasticBlocks() {
    }

    public static void registerBlocks() {
        FISH_TANK = RegistrationApiSided.getInstance().registerBlockWithItem("fish_tank", Block::new);
    }
}
