// Stand-in for Gelatin UI's SpriteData: a texture region and how to draw it.
package io.github.currenj.gelatinui.gui.components;

import net.minecraft.resources.Identifier;

public class SpriteData {
    private final Identifier texture;
    private int u, v, width, height;
    private int textureWidth = 256, textureHeight = 256;
    private SpriteRenderMode renderMode = SpriteRenderMode.STRETCH;
    private int sliceLeft, sliceTop, sliceRight, sliceBottom;

    public SpriteData(Identifier texture) {
        this.texture = texture;
    }

    public Identifier texture() {
        return texture;
    }

    public SpriteData uv(int u, int v, int width, int height) {
        this.u = u;
        this.v = v;
        this.width = width;
        this.height = height;
        return this;
    }

    public SpriteData textureSize(int width, int height) {
        this.textureWidth = width;
        this.textureHeight = height;
        return this;
    }

    public SpriteData renderMode(SpriteRenderMode mode) {
        this.renderMode = mode;
        return this;
    }

    /** The nine-slice border widths. */
    public SpriteData slice(int left, int top, int right, int bottom) {
        this.sliceLeft = left;
        this.sliceTop = top;
        this.sliceRight = right;
        this.sliceBottom = bottom;
        return this;
    }
}
