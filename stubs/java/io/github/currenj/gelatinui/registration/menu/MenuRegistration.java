// Stand-in for Gelatin UI's MenuRegistration: the registered menus; opening one by id for a player, which tells the client.
package io.github.currenj.gelatinui.registration.menu;

import io.github.currenj.gelatinui.GelatinUi;
import io.github.currenj.gelatinui.gui.GelatinMenu;
import io.github.currenj.gelatinui.network.OpenMenuPayload;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public final class MenuRegistration {
    private static final Set<String> MENUS = new LinkedHashSet<>();
    private static int lastContainerId;

    private MenuRegistration() {
    }

    static void register(String menuId) {
        MENUS.add(menuId);
    }

    /**
     * Opens a registered menu for the player: it becomes the player's open menu, and the client is sent the
     * menu id so it can show the bound screen. An unknown id opens nothing.
     */
    public static void openMenuById(ServerPlayer player, String menuId) {
        if (!MENUS.contains(menuId)) {
            GelatinUi.LOGGER.warn("No menu registered as {}", menuId);
            return;
        }
        lastContainerId = lastContainerId % 100 + 1;
        GelatinMenu menu = new GelatinMenu(lastContainerId, menuId);
        player.containerMenu = menu;
        if (player.connection != null) {
            player.connection.send(new ClientboundCustomPayloadPacket(new OpenMenuPayload(menu.containerId, menuId)));
        }
    }

    /** The id of the Gelatin menu the player has open, or null. */
    public static @Nullable String openMenu(ServerPlayer player) {
        return player.containerMenu instanceof GelatinMenu menu ? menu.getMenuId() : null;
    }
}
