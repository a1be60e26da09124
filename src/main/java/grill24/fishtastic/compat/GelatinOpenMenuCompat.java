/*
 * Opens the companions menu for a server player by its Gelatin menu id.
 */
package grill24.fishtastic.compat;

import net.minecraft.server.level.ServerPlayer;

/** Opens the mod's Gelatin UI menus. */
public final class GelatinOpenMenuCompat {
    private GelatinOpenMenuCompat() {
    }

    public static void openCompanionsMenu(ServerPlayer player) {
        // Must match the id that GelatinScreensCompat binds to CompanionsScreen.
        GelatinMenus.openMenuById(player, "companions");
    }
}
