// Stand-in for Gelatin UI's GelatinMenu: the container menu behind an open Gelatin screen, known by its menu id.
package io.github.currenj.gelatinui.gui;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class GelatinMenu extends AbstractContainerMenu {
    private final String menuId;

    public GelatinMenu(int containerId, String menuId) {
        super(containerId);
        this.menuId = menuId;
    }

    public String getMenuId() {
        return menuId;
    }
}
