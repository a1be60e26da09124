// Stand-in for Gelatin UI's IRenderContext: what elements draw with, in their own (unscaled, local) pixels.
package io.github.currenj.gelatinui.gui;

import io.github.currenj.gelatinui.gui.components.SpriteData;
import net.minecraft.resources.Identifier;

public interface IRenderContext {
    void fill(int x0, int y0, int x1, int y1, int color);

    void drawString(String text, int x, int y, int color);

    int getStringWidth(String text);

    /** A region of u/v, regionWidth x regionHeight texels drawn stretched to width x height. */
    void drawTexture(Identifier texture, int x, int y, int width, int height, float u, float v, int regionWidth,
            int regionHeight, int textureWidth, int textureHeight);

    void drawSprite(SpriteData sprite, float x, float y, float width, float height);

    /** Clips drawing to the rectangle until the matching {@link #popScissor}. */
    void pushScissor(int x, int y, int width, int height);

    void popScissor();

    void enableBlend();

    /** Moves to an element's frame: offset by x/y, scaled; undone by {@link #popTransform}. */
    void pushTransform(float x, float y, float scale);

    void popTransform();
}
