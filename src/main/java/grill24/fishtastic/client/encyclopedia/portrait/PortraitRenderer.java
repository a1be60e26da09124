package grill24.fishtastic.client.encyclopedia.portrait;

import grill24.fishtastic.util.Ids;

import io.github.currenj.gelatinui.gui.IRenderContext;
import io.github.currenj.gelatinui.gui.minecraft.MinecraftRenderContext;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Draws the portrait's bubbles and particles, one layer (back or front) at a time, clipped to the
 * portrait's interior.
 */
final class PortraitRenderer {

    private static final Identifier SMALL = Ids.of("fishtastic", "textures/particle/small_bubble.png");
    private static final Identifier MEDIUM = Ids.of("fishtastic", "textures/particle/medium_bubble.png");
    private static final Identifier[] POPS = new Identifier[5];
    static {
        for (int i = 0; i < POPS.length; i++)
            POPS[i] = Ids.withDefaultNamespace("textures/particle/bubble_pop_" + i + ".png");
    }

    private PortraitRenderer() {}

    /** Draw only the bubbles belonging to the given layer (back = under the figure, front = over it). */
    static void drawBubbles(IRenderContext ctx, PortraitBubbles model, boolean front) {
        // The 1-pixel inset matches the 156x66 frame that the front layer draws.
        ctx.pushScissor(1, 1, 154, 64); // clip to the interior so bubbles never overdraw the border
        float opacity = model.opacity();
        for (PortraitBubbles.Bubble b : model.bubbles()) {
            if (b.front != front) continue;
            draw(ctx, b, opacity);
        }
        ctx.popScissor();
    }

    private static void draw(IRenderContext ctx, PortraitBubbles.Bubble b, float opacity) {
        int x = b.drawX();
        int y = b.drawY();
        float a = b.alpha * opacity;

        if (b.popping) {
            // The pop sprite is an 8x8 scaled copy of the 16x16 texture, centred on the bubble
            // position.
            blit(ctx, POPS[b.popFrame()], x - 4, y - 4, 8, 8, 0, 0, 16, 16, 16, 16, a);
            return;
        }

        switch (b.kind) {
            case MICRO -> {
                // Fades out over the last 0.4s of its life.
                float fade = Math.min(1f, (b.life - b.age) / 0.4f);
                px(ctx, x, y, b.colour, a * fade);
            }
            case SMALL -> {
                // In its last 0.6s the bubble shrinks to a single pale pixel.
                if (b.life - b.age < 0.6f) px(ctx, x, y, 0xE6F0FF, a * 0.8f);
                else blit(ctx, SMALL, x, y, 2, 2, 0, 0, 2, 2, 2, 2, a);
            }
            // Only the inner 6x6 of the 8x8 texture is sampled, starting at (2, 2), then centred
            // at the bubble's size.
            case MEDIUM -> blit(ctx, MEDIUM, x - b.size / 2, y - b.size / 2, b.size, b.size,
                    2, 2, 6, 6, 8, 8, a);
            case SNOW -> px(ctx, x, y, b.colour, a);
            case EMBER -> {
                // Rises, cools, dies — and flickers as it burns (per-ember phase, so they
                // never shimmer in unison).
                float f = b.age / b.life;
                boolean hot = b.size == 2 && f < 0.35f; // 2px sparks start white-hot
                // The colour steps through yellow, orange and red as f passes 0.3 and 0.7.
                int col = hot ? 0xFFFAD2 : f < 0.3f ? 0xFFE678 : f < 0.7f ? 0xFF9628 : 0xC83C14;
                // Flicker varies between 0.2 and 1.0 of the alpha; hot sparks do not flicker.
                float flicker = hot ? 1f : 0.6f + 0.4f * (float) Math.sin(b.age * 23 + b.phase);
                float alpha = a * flicker * Math.min(1f, (b.life - b.age) / 0.5f);
                if (hot) {
                    px(ctx, x, y, col, alpha);
                    px(ctx, x + 1, y, col, alpha);
                    px(ctx, x, y + 1, col, alpha);
                    px(ctx, x + 1, y + 1, col, alpha);
                } else px(ctx, x, y, col, alpha);
            }
            // A square blob that shrinks as it ages; it never pops.
            case BLOB -> {
                // Example: a size of 5 at half its life gives round(5 * 0.7) = 4; the size never
                // goes below 1.
                int s = Math.max(1, Math.round(b.size * (1f - (b.age / b.life) * 0.6f)));
                for (int dx = 0; dx < s; dx++)
                    for (int dy = 0; dy < s; dy++) px(ctx, x + dx, y + dy, 0xFF781E, 0.75f * opacity);
            }
            default -> { /* bubbles only ever take the cases above */ }
        }
    }

    /** One screen pixel, skipped once nearly transparent. */
    private static void px(IRenderContext ctx, int x, int y, int rgb, float a) {
        if (a <= 0.02f) return; // faded out: draw nothing
        ctx.fill(x, y, x + 1, y + 1, argb(a, rgb));
    }

    /** Packs an alpha fraction (clamped to 1) and an RGB colour into ARGB. */
    static int argb(float a, int rgb) {
        // Alpha above 1 is clamped; negative values are not clamped here, and callers skip values
        // of 0.02 or less.
        return (Math.round(255f * Math.min(1f, a))) << 24 | (rgb & 0xFFFFFF);
    }

    private static void blit(IRenderContext ctx, Identifier tex, int x, int y, int w, int h,
                             float u, float v, int regionW, int regionH, int texW, int texH, float a) {
        if (a <= 0.02f) return; // faded out: draw nothing
        // Fading needs a per-draw colour; drawTexture has no colour param, so reach the graphics here.
        if (ctx instanceof MinecraftRenderContext mcContext) {
            // The white tint carries only the alpha, so the texture colours pass through
            // unchanged.
            mcContext.getGraphics().blit(RenderPipelines.GUI_TEXTURED, tex, x, y, u, v, w, h, regionW, regionH, texW, texH, argb(a, 0xFFFFFF));
        } else ctx.drawTexture(tex, x, y, w, h, u, v, regionW, regionH, texW, texH);
    }
}
