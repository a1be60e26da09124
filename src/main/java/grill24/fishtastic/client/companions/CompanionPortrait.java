package grill24.fishtastic.client.companions;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

/**
 * Draws a companion fish portrait. Prefers the 3D picture-in-picture renderer;
 * falls back to a flat, gently bobbing item sprite when that can't be used.
 */
public final class CompanionPortrait {
    private CompanionPortrait() {}

    /** Draws {@code fish} in a {@code size}-pixel square at x/y; the slot offsets the bob phase. */
    public static void draw(GuiGraphicsExtractor g, ItemStack fish, int x, int y, int size, int slot, long nowMs) {
        // When the 3D renderer accepts the fish, nothing else is drawn for this frame.
        if (CompanionPortraitPip.submit(g, fish, x, y, size, slot)) return;
        // Flat fallback: a gentle bob on the item sprite.
        float bob = (float) Math.sin((nowMs / 1000.0 + slot * 0.7) * Math.PI * 0.6) * 1.2f;
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x, y + bob);
        // Item sprites are 16 pixels, so a size of 32 draws the sprite at double scale.
        pose.scale(size / 16.0f, size / 16.0f);
        g.item(fish, 0, 0);
        pose.popMatrix();
    }
}
