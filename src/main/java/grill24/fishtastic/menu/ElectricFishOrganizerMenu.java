package grill24.fishtastic.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The menu of an electric fish organizer. */
public class ElectricFishOrganizerMenu extends AbstractContainerMenu {
    /**
     * This menu adds no slots and does not read the inventory argument.
     */
    public ElectricFishOrganizerMenu(int containerId, Inventory inventory) {
        super(containerId);
    }
}
