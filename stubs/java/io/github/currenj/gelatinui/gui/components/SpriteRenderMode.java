// Stand-in for Gelatin UI's SpriteRenderMode: how a sprite fills its rectangle.
package io.github.currenj.gelatinui.gui.components;

public enum SpriteRenderMode {
    STRETCH,
    /** Nine-slice: the borders keep their size, the middle stretches. */
    SLICE
}
