package grill24.fishtastic.compat;

import grill24.fishtastic.client.companions.CompanionsScreen;

import io.github.currenj.gelatinui.registration.menu.MenuScreenRegistration;

/** Binds the mod's Gelatin UI menus to their screens on the client. */
public final class GelatinScreensCompat {
    private GelatinScreensCompat() {
    }

    public static void init() {
        // Uses the same companions id the server opens the menu with.
        MenuScreenRegistration.register("companions", CompanionsScreen::new);
    }
}
