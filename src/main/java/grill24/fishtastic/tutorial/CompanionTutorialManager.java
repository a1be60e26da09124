package grill24.fishtastic.tutorial;

import net.minecraft.server.level.ServerPlayer;

/** Server hooks of the companion tutorial: each companion action a player takes is reported here. */
public final class CompanionTutorialManager {
    private CompanionTutorialManager() {
    }

    public static void onBondUnlocked(ServerPlayer player) {
    }

    public static void onEquipped(ServerPlayer player) {
    }

    public static void onLeadSelected(ServerPlayer player) {
    }

    public static void onRenamed(ServerPlayer player) {
    }

    public static void onReturned(ServerPlayer player) {
    }
}
