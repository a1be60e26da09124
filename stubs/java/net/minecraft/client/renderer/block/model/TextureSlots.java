// Stand-in for Minecraft's TextureSlots: a model's texture variables ("#particle" ...) resolved to materials.
package net.minecraft.client.renderer.block.model;

import java.util.Map;
import net.minecraft.client.resources.model.sprite.Material;
import org.jetbrains.annotations.Nullable;

public record TextureSlots(Map<String, Material> materials) {
    public @Nullable Material getMaterial(String name) {
        return materials.get(name);
    }
}
