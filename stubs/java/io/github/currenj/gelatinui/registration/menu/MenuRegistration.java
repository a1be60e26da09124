// Stand-in for Gelatin UI's MenuRegistration: the registered menus, and the menu each player has open.
package io.github.currenj.gelatinui.registration.menu;

import io.github.currenj.gelatinui.GelatinUi;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public final class MenuRegistration {
    private static final Set<String> MENUS = new LinkedHashSet<>();
    private static final Map<ServerPlayer, String> OPEN = new WeakHashMap<>();

    private MenuRegistration() {
    }

    static void register(String menuId) {
        MENUS.add(menuId);
    }

    /** Opens a registered menu for the player; an unknown id opens nothing. */
    public static void openMenuById(ServerPlayer player, String menuId) {
        if (!MENUS.contains(menuId)) {
            GelatinUi.LOGGER.warn("No menu registered as {}", menuId);
            return;
        }
        OPEN.put(player, menuId);
    }

    public static @Nullable String openMenu(ServerPlayer player) {
        return OPEN.get(player);
    }
}
