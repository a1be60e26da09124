// Stand-in for Minecraft's ResolvedModel: a block model with its parents resolved, before baking.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.model.TextureSlots;
import net.minecraft.client.resources.model.sprite.Material;

public interface ResolvedModel extends ModelDebugName {
    TextureSlots getTopTextureSlots();

    /** The baked "particle" material of {@code slots}, or the baker's missing-reference material. */
    default Material.Baked resolveParticleMaterial(TextureSlots slots, ModelBaker baker) {
        Material material = slots.getMaterial("particle");
        return material == null
                ? baker.materials().reportMissingReference("particle", this)
                : baker.materials().get(material, this);
    }
}
