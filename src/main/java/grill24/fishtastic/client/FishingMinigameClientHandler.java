package grill24.fishtastic.client;

import grill24.fishtastic.util.IGameRendererExtension;
import grill24.fishtastic.util.ItemActivationAnimation;

import net.minecraft.client.Minecraft;

/** The client's view of the fishing minigame. */
public final class FishingMinigameClientHandler {
    private FishingMinigameClientHandler() {
    }

    /** Whether the minigame is showing now. */
    public static boolean hasActiveSession() {
        Minecraft mc = Minecraft.getInstance();
        ItemActivationAnimation animation = mc.gameRenderer instanceof IGameRendererExtension extension
                ? extension.fishtastic$getActiveAnimation() : null;
        return animation != null && animation.isActive();
    }
}
