/*
 * Gives the game renderer one stored item activation animation: displaying stores it over any
 * earlier one, cancelling sets it to null, and the getter hands back the current one or null.
 */
package grill24.fishtastic.mixin;

import grill24.fishtastic.util.IGameRendererExtension;
import grill24.fishtastic.util.ItemActivationAnimation;

import net.minecraft.client.renderer.GameRenderer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Lets the game renderer show one item activation animation (the fishing minigame) over the HUD. */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin implements IGameRendererExtension
{
    @Unique
    @Nullable
    private ItemActivationAnimation fishtastic$activeAnimation;

    @Override
    public void fishtastic$displayItemActivation(ItemActivationAnimation animation)
    {
        fishtastic$activeAnimation = animation;
    }

    @Override
    public void fishtastic$cancelCurrentAnimation()
    {
        fishtastic$activeAnimation = null;
    }

    @Override
    public @Nullable ItemActivationAnimation fishtastic$getActiveAnimation()
    {
        return fishtastic$activeAnimation;
    }
}
