// Stand-in for Minecraft's ContainerInput: how a slot in a menu was clicked.
package net.minecraft.world.inventory;

public enum ContainerInput {
    /** Click: pick up, put down or swap with the cursor stack. */
    PICKUP,
    /** Shift-click: move the stack to the other part of the menu. */
    QUICK_MOVE,
    /** Number key: swap with that hotbar slot. */
    SWAP
}
