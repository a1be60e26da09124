package grill24.fishtastic.tutorial;

import grill24.fishtastic.network.CompanionTutorialSyncPacket;
import grill24.fishtastic.server.PlayerQuestState;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server side of the companion tour. It starts with the player's first unlocked bond; each step
 * moves on when the player takes the action it waits for, and every change is synced.
 */
public final class CompanionTutorialManager {
    private CompanionTutorialManager() {
    }

    public static void onBondUnlocked(ServerPlayer player) {
        PlayerQuestState state = TutorialManager.state(player);
        // Only the first unlock starts the tour. Once it has started, even if it has since
        // completed, later unlocks leave it alone.
        if (state != null && !state.companionTutorialStarted()) {
            set(player, CompanionTutorialStep.EQUIP);
        }
    }

    public static void onEquipped(ServerPlayer player) {
        // Equipping moves the tour on from any of the three steps that wait for an equip; at other
        // steps it does nothing.
        advanceFrom(player, CompanionTutorialStep.EQUIP, CompanionTutorialStep.REEQUIP, CompanionTutorialStep.PILES);
    }

    public static void onLeadSelected(ServerPlayer player) {
        advanceFrom(player, CompanionTutorialStep.LEAD);
    }

    public static void onRenamed(ServerPlayer player) {
        advanceFrom(player, CompanionTutorialStep.RENAME);
    }

    public static void onReturned(ServerPlayer player) {
        advanceFrom(player, CompanionTutorialStep.RETURN);
    }

    /** Opening the companions menu resends the step, so the menu shows the tour where it is. */
    public static void onCompanionsTabOpened(ServerPlayer player) {
        PlayerQuestState state = TutorialManager.state(player);
        if (state != null) {
            CompanionTutorialSyncPacket.sendToPlayer(player, state.companionTutorial());
        }
    }

    /** Sets the step (REPLAY starts the tour again, DISMISS completes it) and syncs it. */
    public static void set(ServerPlayer player, CompanionTutorialStep step) {
        MinecraftServer server = player.level().getServer();
        // Without a server nothing is saved and nothing is sent.
        if (server == null) {
            return;
        }
        TutorialManager.update(server, player, state -> state.setCompanionTutorial(step));
        CompanionTutorialSyncPacket.sendToPlayer(player, step);
    }

    /**
     * Before the tour starts the step reads as COMPLETE, which no caller waits for, so no action
     * moves an unstarted tour.
     */
    private static void advanceFrom(ServerPlayer player, CompanionTutorialStep... waiting) {
        PlayerQuestState state = TutorialManager.state(player);
        if (state == null) {
            return;
        }
        for (CompanionTutorialStep step : waiting) {
            if (state.companionTutorial() == step) {
                set(player, step.next());
                // Stops after one move. Otherwise an equip at REEQUIP would go on to PILES and
                // then match PILES in the same loop, reaching COMPLETE.
                return;
            }
        }
    }
}
