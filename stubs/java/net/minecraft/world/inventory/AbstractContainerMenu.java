// Stand-in for Minecraft's AbstractContainerMenu: an open menu whose slots the client mirrors.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /** Sends changed slots to the client; the stand-in client reads the server's inventory directly. */
    public void broadcastChanges() {
    }
}
