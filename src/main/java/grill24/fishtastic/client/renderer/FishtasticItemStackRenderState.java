package grill24.fishtastic.client.renderer;

import grill24.fishtastic.itemeffect.ItemEffect;

import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.jspecify.annotations.Nullable;

/**
 * Fishtastic's glint extension of {@link ItemStackRenderState}: captures glint layers from an
 * item effect and exposes the captured layers to the renderer.
 */

public interface FishtasticItemStackRenderState {

    /** Captures glint layers from the resolved effect. */
    void fishtastic$captureGlintEffects(@Nullable ItemEffect effect);

    /** Clears the captured glint layers. */
    void fishtastic$cleanupGlintEffects();

    /**
     * Number of layers captured by the last capture call, valid until cleanup.
     */
    int fishtastic$getActiveLayerCount();

    /**
     * layerIndex is expected in the range 0 up to the active layer count.
     */
    ItemStackRenderState.LayerRenderState fishtastic$getLayer(int layerIndex);
}
