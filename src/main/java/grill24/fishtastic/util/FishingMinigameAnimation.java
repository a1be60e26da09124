package grill24.fishtastic.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The fishing minigame's catch bar over the HUD: it sinks every frame and each of the player's
 * impulses pushes it up. A full bar lands the fish, an empty one loses it; either ends the animation.
 */
public class FishingMinigameAnimation extends ItemActivationAnimation {
    /**
     * The bar starts at 0.5, so with no impulses it empties after 250 frames. Each impulse equals
     * 40 frames of sinking.
     */
    private static final float SINK_PER_FRAME = 0.002F;
    private static final float IMPULSE = 0.08F;

    private float progress = 0.5F;

    public void applyPlayerImpulse() {
        // Capped at 1 so a full bar ends the animation exactly.
        progress = Math.min(1.0F, progress + IMPULSE);
    }

    @Override
    public boolean isActive() {
        // Both ends are exclusive: reaching 0 or 1 ends it.
        return progress > 0.0F && progress < 1.0F;
    }

    @Override
    public void render(Minecraft minecraft, GuiGraphicsExtractor graphics, float partialTick) {
        // Sinks once per rendered frame, so the pace follows the frame rate. Math.max clamps
        // rounding drift to exactly 0.
        progress = Math.max(0.0F, progress - SINK_PER_FRAME);
        int width = 100;
        int x = 10;
        int y = 10;
        graphics.fill(x, y, x + width, y + 6, 0xFF202020);
        // Progress 0.5 fills 50 of the 100 pixels.
        graphics.fill(x, y, x + Math.round(width * progress), y + 6, 0xFF3FA9F5);
        graphics.text(minecraft.font, "Reel " + Math.round(progress * 100) + "%", x, y + 8, 0xFFFFFFFF);
    }
}
