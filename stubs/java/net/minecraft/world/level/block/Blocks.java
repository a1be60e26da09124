// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import java.util.Locale;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA).withLightEmission(15));
    public static final Block TORCH = register("torch", new Block().withLightEmission(14));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock());
    public static final Block GLASS = register("glass", new Block());

    static {
        for (DyeColor color : DyeColor.values()) {
            // Each stained glass block is registered, but unlike in Minecraft's Blocks it gets no
            // field of its own.
            register(color.name().toLowerCase(Locale.ROOT) + "_stained_glass", new Block());
        }
    }
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(BlockStateProperties.AGE_3));
    public static final Block FURNACE = register("furnace", new FurnaceBlock());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
