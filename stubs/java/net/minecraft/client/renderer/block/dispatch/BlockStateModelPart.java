// Stand-in for Minecraft's BlockStateModelPart: one part (quads and particle material) of a block state model.
package net.minecraft.client.renderer.block.dispatch;

public interface BlockStateModelPart {
}
