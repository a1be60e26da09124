package grill24.fishtastic.util;

import org.jetbrains.annotations.Nullable;

/** A game renderer that can show an item activation animation over the HUD (mixed into GameRenderer). */
public interface IGameRendererExtension
{
    /**
     * The fishtastic$ prefix keeps these mixed-in names apart from the game renderer's own.
     */
    void fishtastic$displayItemActivation(ItemActivationAnimation animation);

    void fishtastic$cancelCurrentAnimation();

    /**
     * Null when no animation is showing.
     */
    @Nullable ItemActivationAnimation fishtastic$getActiveAnimation();
}
