// Stand-in for Minecraft's RecipeSerializer: reads and writes one kind of recipe; only its registry is named here.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T> {
}
