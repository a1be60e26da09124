// Stand-in for Minecraft's MaterialBaker: finds the sprite of each material a model bakes.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.resources.model.ModelDebugName;

public interface MaterialBaker {
    Material.Baked get(Material material, ModelDebugName debugName);

    Material.Baked reportMissingReference(String path, ModelDebugName debugName);
}
