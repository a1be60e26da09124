// Stand-in for Minecraft's PictureInPictureRenderer: draws a state into its own texture for the GUI; here nothing is drawn.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> implements AutoCloseable {
    protected final MultiBufferSource.BufferSource bufferSource;

    protected PictureInPictureRenderer(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public abstract Class<T> getRenderStateClass();

    /** Renders the state into the texture unless the last one can be reused. */
    public void prepare(T state, GuiRenderState guiRenderState, int guiScale) {
        if (!textureIsReadyToBlit(state)) {
            renderToTexture(state, new PoseStack());
        }
    }

    protected boolean textureIsReadyToBlit(T state) {
        return false;
    }

    protected float getTranslateY(int height, int guiScale) {
        return height;
    }

    protected abstract void renderToTexture(T state, PoseStack poseStack);

    protected abstract String getTextureLabel();

    @Override
    public void close() {
    }
}
