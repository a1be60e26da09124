package grill24.fishtastic.client;

import grill24.fishtastic.util.IGameRendererExtension;
import grill24.fishtastic.util.ItemActivationAnimation;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/** The client's view of the fishing minigame. */
public final class FishingMinigameClientHandler {
    private FishingMinigameClientHandler() {
    }

    /** Whether the minigame is showing now. */
    public static boolean hasActiveSession() {
        ItemActivationAnimation animation = activeAnimation(Minecraft.getInstance());
        // An animation the renderer still holds but that has finished does not count as a session.
        return animation != null && animation.isActive();
    }

    /** The animation the game renderer holds now, if its renderer carries the mod's extension. */
    static @Nullable ItemActivationAnimation activeAnimation(Minecraft mc) {
        // Null when the renderer lacks the extension, and hasActiveSession is then false.
        return mc.gameRenderer instanceof IGameRendererExtension extension
                ? extension.fishtastic$getActiveAnimation() : null;
    }
}
