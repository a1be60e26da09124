/*
 * Builds a menu of 39 slots: menu slots 0 to 2 show the companion party through a small container
 * backed by an array, and slots 3 to 38 show the player's inventory, main rows first and hotbar
 * last. The highlighted species is only stored and handed back by its getter.
 */
package grill24.fishtastic.menu;

import grill24.fishtastic.companion.CompanionParty;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The old companion menu: the three party slots (menu slots 0 to 2) above the player's 36 inventory
 * slots, optionally highlighting one species.
 */
public class CompanionMenu extends AbstractContainerMenu {
    /** The party slots' x positions, in screen pixels. */
    public static final int[] PARTY_SLOT_X = {62, 80, 98};
    private static final int PARTY_SLOT_Y = 34;
    private static final int INVENTORY_X = 8;
    private static final int INVENTORY_Y = 120;

    private final @Nullable Item highlightedSpecies;

    public CompanionMenu(int containerId, Inventory inventory, CompanionParty party, @Nullable Item highlightedSpecies) {
        super(containerId);
        this.highlightedSpecies = highlightedSpecies;
        Container partySlots = new Container() {
            // Filled from party.slots(); setItem replaces entries of this array, not of the party.
            private final ItemStack[] stacks = party.slots().toArray(new ItemStack[0]);

            @Override
            public int getContainerSize() {
                return stacks.length;
            }

            @Override
            public ItemStack getItem(int slot) {
                return stacks[slot];
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                stacks[slot] = stack;
            }

            @Override
            public void setChanged() {
            }
        };
        for (int i = 0; i < PARTY_SLOT_X.length; i++) {
            addSlot(new Slot(partySlots, i, PARTY_SLOT_X[i], PARTY_SLOT_Y));
        }
        // Inventory indices 9 to 35 fill three rows of nine, 18 pixels apart; row 1, col 2 is
        // index 9 + 9 + 2 = 20 at x 8 + 36 = 44, y 138.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + row * 9 + col, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        // Hotbar indices 0 to 8 sit 58 pixels below the first row, at y 178, and become menu slots
        // 30 to 38.
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, INVENTORY_X + col * 18, INVENTORY_Y + 58));
        }
    }

    /**
     * The bound follows PARTY_SLOT_X, so it matches exactly the party slots added first.
     */
    public static boolean isPartySlot(int menuIndex) {
        return menuIndex >= 0 && menuIndex < PARTY_SLOT_X.length;
    }

    public @Nullable Item highlightedSpecies() {
        return highlightedSpecies;
    }
}
