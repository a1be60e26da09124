package grill24.fishtastic.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** An animation shown over the HUD while it is active. */
public abstract class ItemActivationAnimation {
    /**
     * While this is true the animation is kept on the HUD.
     */
    public abstract boolean isActive();

    public abstract void render(Minecraft minecraft, GuiGraphicsExtractor graphics, float partialTick);
}
