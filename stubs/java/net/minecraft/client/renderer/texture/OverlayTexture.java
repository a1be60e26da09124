// Stand-in for Minecraft's OverlayTexture: the hurt/white flash overlay; only "no overlay" is used.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /**
     * Zero here, unlike Minecraft, where no overlay is a nonzero packed value.
     */
    public static final int NO_OVERLAY = 0;

    private OverlayTexture() {
    }
}
