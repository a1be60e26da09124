// Stand-in for Gelatin UI's MenuScreenRegistration: which screen a menu id opens on the client.
package io.github.currenj.gelatinui.registration.menu;

import io.github.currenj.gelatinui.GelatinUi;
import io.github.currenj.gelatinui.gui.GelatinMenu;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Inventory;

public final class MenuScreenRegistration {
    private static final Map<String, ScreenFactory> SCREENS = new HashMap<>();

    private MenuScreenRegistration() {
    }

    /** Binds a menu id to the screen the client shows when the server opens that menu. */
    public static void register(String menuId, ScreenFactory factory) {
        SCREENS.put(menuId, factory);
    }

    /** Client side of an open: the player's menu becomes the Gelatin menu and its bound screen is shown. */
    public static void open(String menuId, int containerId) {
        Minecraft minecraft = Minecraft.getInstance();
        ScreenFactory factory = SCREENS.get(menuId);
        if (factory == null || minecraft.player == null) {
            GelatinUi.LOGGER.warn("No screen bound to menu {}", menuId);
            return;
        }
        GelatinMenu menu = new GelatinMenu(containerId, menuId);
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(factory.create(menu, minecraft.player.getInventory()));
    }

    /** Makes the screen for an opened menu. */
    @FunctionalInterface
    public interface ScreenFactory {
        Screen create(GelatinMenu menu, Inventory inventory);
    }
}
