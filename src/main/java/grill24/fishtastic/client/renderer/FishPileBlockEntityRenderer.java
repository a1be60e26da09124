/*
 * Binds fish pile block entities to a renderer whose per-frame render state is
 * FishPileRenderState; the constructor keeps nothing from the context it receives.
 */
package grill24.fishtastic.client.renderer;

import grill24.fishtastic.blockentity.FishPileBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** Draws the fish of a fish pile. */
public final class FishPileBlockEntityRenderer implements BlockEntityRenderer<FishPileBlockEntity, FishPileRenderState> {
    /**
     * Called with the provider context the game hands to block entity renderer factories.
     */
    public FishPileBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }
}
