/*
 * Connects Fishtastic screens to Gelatin UI. registerMenus adds a listener to Gelatin's menu
 * registration event, and the private callback registers five screen ids as debug menus through
 * the registrar it is handed. openMenuById passes a menu id straight to Gelatin's MenuRegistration
 * for the given server player.
 */
package grill24.fishtastic.compat;

import io.github.currenj.gelatinui.GelatinUi;
import io.github.currenj.gelatinui.registration.menu.MenuRegistration;
import io.github.currenj.gelatinui.registration.menu.MenuRegistrationEvent;

import net.minecraft.server.level.ServerPlayer;

public class GelatinMenus {
    public static void registerMenus() {
        // This only subscribes the callback; the ids are registered later, when the event calls
        // _registerMenus with a registrar.
        MenuRegistrationEvent.registerListener(GelatinMenus::_registerMenus);
        GelatinUi.LOGGER.info("Registered Fishtastic menu registration listener with Gelatin UI.");
    }

    public static void openMenuById(ServerPlayer serverPlayer, String menuId) {
        // Opens a menu by its ID.
        MenuRegistration.openMenuById(serverPlayer, menuId);
    }

    // Registers each Fishtastic screen as a Gelatin debug menu.
    private static void _registerMenus(MenuRegistrationEvent.MenuRegistrar registrar) {
        registrar.registerDebugMenu("fishtastic");
        registrar.registerDebugMenu("leaderboard");
        registrar.registerDebugMenu("quest_log");
        registrar.registerDebugMenu("fish_encyclopedia");
        registrar.registerDebugMenu("companions");
        GelatinUi.LOGGER.info("Registered Fishtastic menu with Gelatin UI.");
    }
}
