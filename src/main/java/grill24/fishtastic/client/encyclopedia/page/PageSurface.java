package grill24.fishtastic.client.encyclopedia.page;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.client.Narrated;

import io.github.currenj.gelatinui.gui.IRenderContext;
import io.github.currenj.gelatinui.gui.UIElement;
import io.github.currenj.gelatinui.gui.components.SpriteData;
import io.github.currenj.gelatinui.gui.components.SpriteRenderMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * A page drawing surface: rects, outlines, text, textures, panels and pixel-art icons are recorded
 * as drawing operations and replayed in order on render. Every text drawn is also kept for
 * narration, ordered top-down then left-right.
 */
public final class PageSurface extends UIElement<PageSurface> implements Narrated {

    /** A narrated text span at its draw position. */
    private record Spoken(int y, int x, String text) {}

    /** The distinct texts whose centre lies within the given rectangle, top-down then left-right. */
    public String textWithin(int rx, int ry, int rw, int rh) {
        List<String> out = new ArrayList<>();
        spoken.stream()
                .sorted(Comparator.comparingInt(Spoken::y).thenComparingInt(Spoken::x))
                .forEach(t -> {
                    // The centre test uses an 8-pixel glyph height (y + 4) and allows 1 pixel of
                    // slack on every side of the rectangle.
                    int cx = t.x() + width(t.text()) / 2;
                    int cy = t.y() + 4;
                    if (cx >= rx - 1 && cx <= rx + rw + 1 && cy >= ry - 1 && cy <= ry + rh + 1
                            && !out.contains(t.text())) {
                        out.add(t.text());
                    }
                });
        return String.join(" ", out);
    }

    private final List<Spoken> spoken = new ArrayList<>();

    @Override
    public String narration() {
        List<String> out = new ArrayList<>();
        spoken.stream()
                .sorted(Comparator.comparingInt(Spoken::y).thenComparingInt(Spoken::x))
                .forEach(t -> {
                    // Duplicates are dropped so text drawn twice is read out only once.
                    if (!out.contains(t.text())) out.add(t.text());
                });
        return String.join(". ", out);
    }

    public static final Identifier PANEL = Fishtastic.id("textures/gui/generic_item_panel.png");
    public static final Identifier PANEL_GOLD = Fishtastic.id("textures/gui/generic_item_panel_gold_border.png");
    public static final Identifier PANEL_GREEN = Fishtastic.id("textures/gui/green_generic_item_panel_2.png");

    /** One recorded drawing operation, replayed in recorded order. */
    private interface Cmd {
        void draw(IRenderContext ctx);
    }

    private final List<Cmd> cmds = new ArrayList<>();

    public PageSurface(int w, int h) {
        size.set(w, h);
    }

    public static int width(String s) {
        return Minecraft.getInstance().font.width(s);
    }

    /** The text clipped with "..." so it fits the width. */
    public static String truncate(String s, int maxW) {
        // The trailing spacing column is excluded when measuring, matching how the text is
        // centred.
        if (width(s) - 1 <= maxW) return s;
        while (!s.isEmpty() && width(s + "...") - 1 > maxW) s = s.substring(0, s.length() - 1);
        return s + "...";
    }

    /** Word-wraps to the width. */
    public static List<String> wrap(String s, int maxW) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Splitting on single spaces means a word longer than maxW gets its own line unbroken, and
        // consecutive spaces produce empty words.
        for (String word : s.split(" ")) {
            String trial = cur.length() == 0 ? word : cur + " " + word;
            // A word never moves to a new line when the current line is empty, so every line holds
            // at least one word.
            if (width(trial) - 1 > maxW && cur.length() != 0) {
                lines.add(cur.toString());
                cur.setLength(0);
                cur.append(word);
            } else {
                cur.setLength(0);
                cur.append(trial);
            }
        }
        if (cur.length() > 0) lines.add(cur.toString());
        return lines;
    }

    private static int argb(int rgb, int alpha) {
        // Only the low 8 bits of alpha are meaningful; bits above are shifted out past bit 31.
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    public PageSurface rect(int x, int y, int w, int h, int rgb, int alpha) {
        // Zero or negative sizes record nothing, which also keeps outline from drawing overlapping
        // sides when h is 1 or 2.
        if (w <= 0 || h <= 0) return this;
        int color = argb(rgb, alpha);
        cmds.add(c -> c.fill(x, y, x + w, y + h, color));
        return this;
    }

    public PageSurface rect(int x, int y, int w, int h, int rgb) {
        return rect(x, y, w, h, rgb, 255);
    }

    public PageSurface outline(int x, int y, int w, int h, int rgb, int alpha) {
        // Top and bottom rows span the full width; the sides skip those rows so corners are not
        // filled twice under alpha.
        rect(x, y, w, 1, rgb, alpha);
        rect(x, y + h - 1, w, 1, rgb, alpha);
        rect(x, y + 1, 1, h - 2, rgb, alpha);
        rect(x + w - 1, y + 1, 1, h - 2, rgb, alpha);
        return this;
    }

    public PageSurface outline(int x, int y, int w, int h, int rgb) {
        return outline(x, y, w, h, rgb, 255);
    }

    /** Drop shadow (the colour at a quarter brightness), then the glyphs. */
    public PageSurface text(int x, int y, String s, int rgb) {
        // Empty text is neither drawn nor narrated.
        if (s.isEmpty()) return this;
        spoken.add(new Spoken(y, x, s));
        // Each channel is divided by 4, so 0xFFFFFF gives a shadow of 0x3F3F3F.
        int shadow = 0xFF000000 | ((rgb >> 16 & 0xFF) / 4) << 16 | ((rgb >> 8 & 0xFF) / 4) << 8 | (rgb & 0xFF) / 4;
        int color = argb(rgb, 255);
        cmds.add(c -> {
            c.drawString(s, x + 1, y + 1, shadow);
            c.drawString(s, x, y, color);
        });
        return this;
    }

    public PageSurface textCentered(int cx, int y, String s, int rgb) {
        // Example: a width of 21 covers 20 visible columns, so the text starts 10 pixels left of
        // cx.
        return text(cx - (width(s) - 1) / 2, y, s, rgb);
    }

    public PageSurface textRight(int rx, int y, String s, int rgb) {
        // The last visible column lands on rx itself.
        return text(rx - width(s) + 1, y, s, rgb);
    }

    /** The whole texture drawn stretched to w x h. */
    public PageSurface texture(Identifier texture, int x, int y, int w, int h, int texW, int texH) {
        cmds.add(c -> c.drawTexture(texture, x, y, w, h, 0, 0, texW, texH, texW, texH));
        return this;
    }

    /**
     * A nine-sliced panel from a 20x24 source texture; the 4px borders stay crisp at any size.
     */
    public PageSurface panel(Identifier texture, int x, int y, int w, int h) {
        SpriteData sprite = new SpriteData(texture)
                .uv(0, 0, 20, 24)
                .textureSize(20, 24)
                .renderMode(SpriteRenderMode.SLICE)
                .slice(4, 4, 4, 4);
        cmds.add(c -> c.drawSprite(sprite, x, y, w, h));
        return this;
    }

    /**
     * Pixel-art glyph: rows of {@code #} (drawn in rgb) and {@code o} (drawn in dim, skipped when
     * dim is negative). Any other character is a hole.
     */
    public PageSurface icon(String[] rows, int x, int y, int rgb, int dim) {
        int color = argb(rgb, 255);
        // With a negative dim, 'o' cells are skipped, so the placeholder colour 0 is never drawn.
        int dimColor = dim < 0 ? 0 : argb(dim, 255);
        cmds.add(c -> {
            for (int j = 0; j < rows.length; j++)
                for (int i = 0; i < rows[j].length(); i++) {
                    char ch = rows[j].charAt(i);
                    if (ch == '#') c.fill(x + i, y + j, x + i + 1, y + j + 1, color);
                    else if (ch == 'o' && dim >= 0)
                        c.fill(x + i, y + j, x + i + 1, y + j + 1, dimColor);
                }
        });
        return this;
    }

    public PageSurface icon(String[] rows, int x, int y, int rgb) {
        return icon(rows, x, y, rgb, -1);
    }

    // Like the icon above, but each cell is painted as a px-by-px square.
    public PageSurface icon(String[] rows, int x, int y, int rgb, int dim, int px) {
        int color = argb(rgb, 255);
        int dimColor = dim < 0 ? 0 : argb(dim, 255);
        cmds.add(c -> {
            for (int j = 0; j < rows.length; j++)
                for (int i = 0; i < rows[j].length(); i++) {
                    char ch = rows[j].charAt(i);
                    // Example: with px 3, cell (2, 1) fills x+6..x+9 and y+3..y+6.
                    if (ch == '#') c.fill(x + i * px, y + j * px, x + (i + 1) * px, y + (j + 1) * px, color);
                    else if (ch == 'o' && dim >= 0)
                        c.fill(x + i * px, y + j * px, x + (i + 1) * px, y + (j + 1) * px, dimColor);
                }
        });
        return this;
    }

    @Override
    protected void onUpdate(float dt) {}

    @Override
    protected void renderSelf(IRenderContext context) {
        context.enableBlend();
        // Commands replay in recorded order, so later calls draw on top of earlier ones.
        for (Cmd cmd : cmds) cmd.draw(context);
    }

    @Override
    protected PageSurface self() {
        return this;
    }
}
