package grill24.fishtastic.menu;

import grill24.fishtastic.fishtank.FishTankShape;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The menu in which a fish tank is assembled; it holds the chosen shape. */
public class FishTankAssemblyMenu extends AbstractContainerMenu {
    /**
     * Starts on the rectangle, the one shape that is always unlocked.
     */
    private FishTankShape shape = FishTankShape.RECTANGLE;

    public FishTankAssemblyMenu(int containerId, Inventory inventory) {
        super(containerId);
    }

    public FishTankShape shape() {
        return shape;
    }

    public void setShape(FishTankShape shape) {
        this.shape = shape;
    }
}
