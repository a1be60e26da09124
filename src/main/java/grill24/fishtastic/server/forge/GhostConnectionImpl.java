package grill24.fishtastic.server.forge;

import net.minecraft.network.Connection;

/**
 * Forge implementation of ghost connection setup; nothing needs configuring here.
 */
public final class GhostConnectionImpl {
    private GhostConnectionImpl() {
    }

    /**
     * Deliberately empty; Forge needs no extra connection setup.
     */
    public static void configure(Connection connection) {
    }
}
