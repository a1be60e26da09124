/*
 * Reads and changes each player's tutorial steps, which live in their PlayerQuestState inside
 * FishCatchSavedData. Each change here goes through update, which marks the saved data dirty, and
 * is then sent to the player with the matching sync packet. On join all three steps are sent;
 * client actions replay or dismiss tutorials, and opening the encyclopedia finishes its tutorial.
 */
package grill24.fishtastic.tutorial;

import grill24.fishtastic.network.CompanionTutorialSyncPacket;
import grill24.fishtastic.network.EncyclopediaTutorialSyncPacket;
import grill24.fishtastic.network.TutorialActionPacket;
import grill24.fishtastic.network.TutorialSyncPacket;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.PlayerQuestState;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Server side of the tutorials: their steps are synced on login and changed by the player's actions. */
public final class TutorialManager {
    private TutorialManager() {
    }

    public static void onPlayerJoin(ServerPlayer player) {
        PlayerQuestState state = state(player);
        if (state == null) {
            return;
        }
        // COMPLETE is sent as well, so the client can hide an overlay as well as show it; an
        // unstarted companion tour goes out as COMPLETE.
        TutorialSyncPacket.sendToPlayer(player, state.tutorial());
        EncyclopediaTutorialSyncPacket.sendToPlayer(player, state.encyclopediaTutorial());
        CompanionTutorialSyncPacket.sendToPlayer(player, state.companionTutorial());
    }

    /** Replays or dismisses tutorials as the player asked. */
    public static void onAction(ServerPlayer player, TutorialActionPacket.Action action) {
        // Replays reset the fishing or encyclopedia tutorial to its first step; companion actions
        // go through CompanionTutorialManager, which saves and syncs on its own.
        switch (action) {
            case REPLAY_FISHING -> setTutorial(player, TutorialStep.CATCH_FISH);
            case REPLAY_ENCYCLOPEDIA -> setEncyclopediaTutorial(player, EncyclopediaTutorialStep.OPEN_ENCYCLOPEDIA);
            case REPLAY_COMPANIONS -> CompanionTutorialManager.set(player, CompanionTutorialStep.EQUIP);
            case DISMISS_COMPANIONS -> CompanionTutorialManager.set(player, CompanionTutorialStep.COMPLETE);
            // Completes all three tutorials, each saved and synced separately.
            case DISMISS_ALL -> {
                setTutorial(player, TutorialStep.COMPLETE);
                setEncyclopediaTutorial(player, EncyclopediaTutorialStep.COMPLETE);
                CompanionTutorialManager.set(player, CompanionTutorialStep.COMPLETE);
            }
        }
    }

    /** Opening the encyclopedia completes its tutorial. */
    public static void onEncyclopediaOpened(ServerPlayer player) {
        PlayerQuestState state = state(player);
        // Only the waiting step moves on, so opening the encyclopedia again afterwards saves and
        // sends nothing.
        if (state != null && state.encyclopediaTutorial() == EncyclopediaTutorialStep.OPEN_ENCYCLOPEDIA) {
            setEncyclopediaTutorial(player, EncyclopediaTutorialStep.COMPLETE);
        }
    }

    private static void setTutorial(ServerPlayer player, TutorialStep step) {
        // Saves first, then sends the same step the saved state now holds.
        update(player.level().getServer(), player, state -> state.setTutorial(step));
        TutorialSyncPacket.sendToPlayer(player, step);
    }

    private static void setEncyclopediaTutorial(ServerPlayer player, EncyclopediaTutorialStep step) {
        update(player.level().getServer(), player, state -> state.setEncyclopediaTutorial(step));
        EncyclopediaTutorialSyncPacket.sendToPlayer(player, step);
    }

    /** The player's saved quest state, or null without a server. */
    static PlayerQuestState state(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // getOrCreate creates the saved data and the player's state on first use, so any player
        // with a server gets a state.
        return server == null ? null : FishCatchSavedData.getOrCreate(server).getOrCreateQuestState(player);
    }

    /** Changes the player's saved quest state and marks the saved data dirty. */
    static void update(MinecraftServer server, ServerPlayer player, Consumer<PlayerQuestState> change) {
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(server);
        // The state is changed in place; setDirty afterwards marks the saved data so the change is
        // written on the next save.
        change.accept(data.getOrCreateQuestState(player));
        data.setDirty();
    }
}
