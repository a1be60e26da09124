package grill24.fishtastic.client.encyclopedia.page;

import grill24.fishtastic.client.Narrated;
import grill24.fishtastic.util.Ids;

import io.github.currenj.gelatinui.gui.DirtyFlag;
import io.github.currenj.gelatinui.gui.IRenderContext;
import io.github.currenj.gelatinui.gui.UIElement;
import io.github.currenj.gelatinui.gui.components.SpriteData;
import io.github.currenj.gelatinui.gui.components.SpriteRenderMode;

import java.awt.geom.Rectangle2D;

import net.minecraft.resources.Identifier;

/**
 * An Encyclopaedia button drawn with the vanilla widget button sprite (200x20, nine-sliced to any
 * size), the label centred in white with a dark shadow, the highlighted sprite and a yellow label
 * when hovered. {@code narration()} labels it for screen readers.
 *
 * <p>An optional {@link #hitPadding} grows the click target without growing the drawn sprite.
 *
 * <p>Gelatin reports size as floats; the drawn dimensions are truncated to whole pixels here.
 */
public final class PageButton extends UIElement<PageButton> implements Narrated {

    private static final Identifier BUTTON =
            Ids.withDefaultNamespace("textures/gui/sprites/widget/button.png");
    private static final Identifier BUTTON_HOT =
            Ids.withDefaultNamespace("textures/gui/sprites/widget/button_highlighted.png");

    private final String label;
    private boolean hovered;
    private int hitPadLeft, hitPadTop, hitPadRight, hitPadBottom;

    public PageButton(int w, int h, String label, Runnable action) {
        size.set(w, h);
        this.label = label;
        onMouseEnter(e -> hovered = true);
        onMouseExit(e -> hovered = false);
        onClick(e -> action.run());
    }

    @Override
    public String narration() { return label; }

    /** Grows the clickable area outward by the given pixels without changing what is rendered. */
    public PageButton hitPadding(int left, int top, int right, int bottom) {
        // Negative padding is clamped to zero, so the hit area can only grow, never shrink below
        // the drawn bounds.
        hitPadLeft = Math.max(0, left);
        hitPadTop = Math.max(0, top);
        hitPadRight = Math.max(0, right);
        hitPadBottom = Math.max(0, bottom);
        // The hit area lives in the bounds, so a layout pass is needed for new padding to take
        // effect.
        markDirty(DirtyFlag.LAYOUT);
        return this;
    }

    @Override
    protected Rectangle2D calculateBounds() {
        Rectangle2D bounds = super.calculateBounds();
        // Padding is in unscaled pixels; scaling it keeps the extra margin proportional when the
        // element is scaled.
        float scale = getGlobalScale();
        return new Rectangle2D.Float(
                (float) bounds.getX() - hitPadLeft * scale,
                (float) bounds.getY() - hitPadTop * scale,
                (float) bounds.getWidth() + (hitPadLeft + hitPadRight) * scale,
                (float) bounds.getHeight() + (hitPadTop + hitPadBottom) * scale);
    }

    @Override
    protected void onUpdate(float dt) {
    }

    @Override
    protected void renderSelf(IRenderContext c) {
        int w = (int) size.x;
        int h = (int) size.y;
        SpriteData sprite = new SpriteData(hovered ? BUTTON_HOT : BUTTON)
                .uv(0, 0, 200, 20)
                .textureSize(200, 20)
                .renderMode(SpriteRenderMode.SLICE)
                .slice(3, 3, 3, 3);
        c.enableBlend();
        // Size is truncated to whole pixels before drawing, so a 99.7-wide button draws 99 wide.
        c.drawSprite(sprite, 0f, 0f, w, h);
        // Centre the label, ignoring the trailing spacing column included in the string width.
        int tw = c.getStringWidth(label);
        // Example: a string width of 41 has 40 visible columns, so on a 100-wide button x = (100 -
        // 40) / 2 = 30.
        int x = (w - (tw - 1)) / 2;
        // Glyphs are taken as 8 pixels tall; on a 20-high button the label starts at y = 6.
        int y = (h - 8) / 2;
        c.drawString(label, x + 1, y + 1, 0xFF3F3F3F); // dark shadow
        // White label, pale yellow when hovered.
        c.drawString(label, x, y, hovered ? 0xFFFFFFA0 : 0xFFFFFFFF);
    }

    @Override
    protected PageButton self() {
        return this;
    }
}
