// Stand-in for Minecraft's AbstractContainerMenu: an open menu, its slots and the stack on the cursor.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu() {
        this(0);
    }

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** The stack held on the cursor while this menu is open. */
    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** Sends changed slots to the client; the stand-in client reads the server's inventory directly. */
    public void broadcastChanges() {
    }

    /** Shift-click on a slot: moves its stack elsewhere and returns what was moved; here nothing moves. */
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** A click on slot {@code slotId} with mouse button (or, for SWAP, hotbar slot) {@code button}. */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Clicks outside the slots do nothing here; Minecraft drops the cursor stack for slot
        // -999.
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        switch (input) {
            case QUICK_MOVE -> quickMoveStack(player, slotId);
            case SWAP -> {
                Inventory inventory = player.getInventory();
                // Button 40, the offhand in Minecraft, is out of range here and throws.
                ItemStack hotbar = inventory.getItem(button);
                ItemStack inSlot = slot.getItem();
                if ((hotbar.isEmpty() || slot.mayPlace(hotbar)) && (inSlot.isEmpty() || slot.mayPickup(player))) {
                    inventory.setItem(button, inSlot);
                    slot.set(hotbar);
                }
            }
            case PICKUP -> pickup(slot, button, player);
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                int taken = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = inSlot.copyWithCount(taken);
                inSlot.shrink(taken);
                slot.set(inSlot.isEmpty() ? ItemStack.EMPTY : inSlot);
            }
        } else if (slot.mayPlace(carried)) {
            if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int room = slot.getMaxStackSize(carried) - inSlot.getCount();
                int placed = Math.min(room, button == 0 ? carried.getCount() : 1);
                if (placed > 0) {
                    slot.set(carried.copyWithCount(inSlot.getCount() + placed));
                    carried.shrink(placed);
                    if (carried.isEmpty()) {
                        carried = ItemStack.EMPTY;
                    }
                }
            } else if (slot.mayPickup(player)) {
                slot.set(carried);
                carried = inSlot;
            }
        }
    }
}
