// Stand-in for Minecraft's Items: the vanilla items the mod and its scenes name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item COD = register("cod");
    public static final Item SALMON = register("salmon");
    public static final Item TROPICAL_FISH = register("tropical_fish");
    public static final Item PUFFERFISH = register("pufferfish");
    public static final Item DIAMOND = register("diamond");
    public static final Item SPYGLASS = register("spyglass");
    public static final Item COOKED_COD = register("cooked_cod");
    public static final Item COAL = register("coal");

    private Items() {
    }

    private static Item register(String name) {
        // Each item here is a plain Item, whereas Minecraft gives the spyglass its own class and
        // the fish food data.
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
