/*
 * A container screen that adds nothing to AbstractContainerScreen; its constructor passes the
 * menu, the inventory and the title through unchanged.
 */
package grill24.fishtastic.client;

import grill24.fishtastic.menu.ElectricFishOrganizerMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The screen for an electric fish organizer. */
public class ElectricFishOrganizerScreen extends AbstractContainerScreen<ElectricFishOrganizerMenu> {
    public ElectricFishOrganizerScreen(ElectricFishOrganizerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
