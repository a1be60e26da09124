// Stand-in for Minecraft's BlockEntityRenderState: what a block entity renderer reads for one frame.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
}
