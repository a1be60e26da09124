// Stand-in for Minecraft's RecipeAccess: what a level knows of the recipes: the inputs each kind of recipe takes.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

public interface RecipeAccess {
    RecipePropertySet propertySet(ResourceKey<RecipePropertySet> key);
}
