// Stand-in for Minecraft's BlockStateModel: the baked model drawn for a block state; the stand-in client draws none.
package net.minecraft.client.renderer.block.dispatch;

public interface BlockStateModel {
}
