// Stand-in for Minecraft's BakedQuad: one baked face of a model; only its MaterialInfo is named by the mod.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.resources.model.sprite.Material;

public final class BakedQuad {
    private BakedQuad() {
    }

    /** The material a quad is drawn with. */
    public record MaterialInfo(Material.Baked material) {
    }
}
