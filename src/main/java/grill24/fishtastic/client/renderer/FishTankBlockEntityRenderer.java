/*
 * Binds fish tank block entities to a renderer that uses the base BlockEntityRenderState rather
 * than a render state of its own; the constructor keeps nothing from its context.
 */
package grill24.fishtastic.client.renderer;

import grill24.fishtastic.blockentity.FishTankBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/** Draws a fish tank's contents. */
public final class FishTankBlockEntityRenderer implements BlockEntityRenderer<FishTankBlockEntity, BlockEntityRenderState> {
    /**
     * Called with the provider context the game hands to block entity renderer factories.
     */
    public FishTankBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }
}
