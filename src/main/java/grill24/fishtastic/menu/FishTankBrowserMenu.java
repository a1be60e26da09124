package grill24.fishtastic.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The menu listing fish tanks to browse. */
public class FishTankBrowserMenu extends AbstractContainerMenu {
    /**
     * This menu adds no slots and does not read the inventory argument.
     */
    public FishTankBrowserMenu(int containerId, Inventory inventory) {
        super(containerId);
    }
}
