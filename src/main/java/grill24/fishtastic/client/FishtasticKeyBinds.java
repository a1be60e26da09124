package grill24.fishtastic.client;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.network.FishtasticTransport;
import grill24.fishtastic.network.RequestFishEncyclopediaPacket;
import grill24.fishtastic.network.RequestQuestLogPacket;
import grill24.fishtastic.util.FishingMinigameAnimation;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/** The mod's key mappings, null until {@link #init()}, and what pressing them does. */
public final class FishtasticKeyBinds {
    /**
     * Registered once, when the class loads, under the id "fishtastic:fishtastic".
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Fishtastic.id("fishtastic"));

    public static KeyMapping fishingMinigameImpulse;
    public static KeyMapping openQuestLog;
    public static KeyMapping openFishEncyclopedia;
    public static KeyMapping openLeaderboards;
    public static KeyMapping bondCompanion;

    private FishtasticKeyBinds() {
    }

    /**
     * Default keys are space, J, K, L and B. All five are set together, so checking one for null
     * covers them all.
     */
    public static void init() {
        fishingMinigameImpulse = new KeyMapping("key.fishtastic.fishing_minigame_impulse", GLFW.GLFW_KEY_SPACE, CATEGORY);
        openQuestLog = new KeyMapping("key.fishtastic.open_quest_log", GLFW.GLFW_KEY_J, CATEGORY);
        openFishEncyclopedia = new KeyMapping("key.fishtastic.open_fish_encyclopedia", GLFW.GLFW_KEY_K, CATEGORY);
        openLeaderboards = new KeyMapping("key.fishtastic.open_leaderboards", GLFW.GLFW_KEY_L, CATEGORY);
        bondCompanion = new KeyMapping("key.fishtastic.bond_companion", GLFW.GLFW_KEY_B, CATEGORY);
    }

    /**
     * Each client tick: the quest log and encyclopedia keys ask the server for them, the impulse key
     * pushes the running minigame. The bond key is read while a screen is open (CompanionBondInput);
     * the leaderboard key has no action in this program.
     */
    public static void handleKeyPress(Minecraft mc) {
        // Skips the tick before init() runs and while no player is in a world.
        if (openQuestLog == null || mc.player == null) {
            return;
        }
        // Each consumeClick() takes one queued press. Two quick presses within one tick send two
        // requests.
        while (openQuestLog.consumeClick()) {
            FishtasticTransport.sendToServer(new RequestQuestLogPacket());
        }
        while (openFishEncyclopedia.consumeClick()) {
            FishtasticTransport.sendToServer(new RequestFishEncyclopediaPacket(true));
        }
        while (fishingMinigameImpulse.consumeClick()) {
            // Presses made with no minigame running are still consumed, so they do not fire once
            // one starts.
            if (FishingMinigameClientHandler.activeAnimation(mc) instanceof FishingMinigameAnimation minigame) {
                minigame.applyPlayerImpulse();
            }
        }
    }
}
