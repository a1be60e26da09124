// Stand-in for Gelatin UI's MinecraftRenderContext: the render context over the game's GUI graphics.
package io.github.currenj.gelatinui.gui.minecraft;

import io.github.currenj.gelatinui.gui.IRenderContext;
import io.github.currenj.gelatinui.gui.components.SpriteData;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class MinecraftRenderContext implements IRenderContext {
    private final GuiGraphicsExtractor graphics;
    private final Font font;

    public MinecraftRenderContext(GuiGraphicsExtractor graphics, Font font) {
        this.graphics = graphics;
        this.font = font;
    }

    public GuiGraphicsExtractor getGraphics() {
        return graphics;
    }

    @Override
    public void fill(int x0, int y0, int x1, int y1, int color) {
        graphics.fill(x0, y0, x1, y1, color);
    }

    @Override
    public void drawString(String text, int x, int y, int color) {
        graphics.text(font, text, x, y, color, false);
    }

    @Override
    public int getStringWidth(String text) {
        return font.width(text);
    }

    @Override
    public void drawTexture(Identifier texture, int x, int y, int width, int height, float u, float v, int regionWidth,
            int regionHeight, int textureWidth, int textureHeight) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, width, height, regionWidth, regionHeight,
                textureWidth, textureHeight, -1);
    }

    /** Sprites are pictures only; nothing is drawn here. */
    @Override
    public void drawSprite(SpriteData sprite, float x, float y, float width, float height) {
    }

    /** Nothing is drawn here, so there is nothing to clip. */
    @Override
    public void pushScissor(int x, int y, int width, int height) {
    }

    @Override
    public void popScissor() {
    }

    @Override
    public void enableBlend() {
    }

    @Override
    public void pushTransform(float x, float y, float scale) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
    }

    @Override
    public void popTransform() {
        graphics.pose().popMatrix();
    }
}
