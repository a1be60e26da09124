// Stand-in for Minecraft's RenderLayerParent: an entity renderer that layers draw onto, with its model.
package net.minecraft.client.renderer.entity;

public interface RenderLayerParent<S, M> {
    M getModel();
}
