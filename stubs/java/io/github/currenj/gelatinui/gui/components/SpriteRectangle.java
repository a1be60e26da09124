// Stand-in for Gelatin UI's SpriteRectangle: a sprite-filled rectangle with optional centred text.
package io.github.currenj.gelatinui.gui.components;

import io.github.currenj.gelatinui.gui.IRenderContext;
import io.github.currenj.gelatinui.gui.UIElement;
import org.jetbrains.annotations.Nullable;

public class SpriteRectangle<T extends SpriteRectangle<T>> extends UIElement<T> {
    private final SpriteData sprite;
    private @Nullable String text;

    public SpriteRectangle(float width, float height, SpriteData sprite) {
        this.sprite = sprite;
        size.set(width, height);
    }

    public @Nullable String getText() {
        return text;
    }

    public T setText(@Nullable String text) {
        this.text = text;
        return self();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T self() {
        return (T) this;
    }

    @Override
    protected void onUpdate(float deltaTime) {
    }

    @Override
    protected void renderSelf(IRenderContext context) {
        context.drawSprite(sprite, 0, 0, size.x, size.y);
        if (text != null) {
            context.drawString(text, ((int) size.x - context.getStringWidth(text)) / 2, ((int) size.y - 8) / 2, 0xFFFFFFFF);
        }
    }
}
