/*
 * Routes setup of a connection to the platform's GhostConnectionImpl.configure; @ExpectPlatform
 * marks the method whose body each platform supplies.
 */
package grill24.fishtastic.server;

import dev.architectury.injectables.annotations.ExpectPlatform;

import grill24.fishtastic.server.forge.GhostConnectionImpl;

import net.minecraft.network.Connection;

/** Platform setup of the ghost owner's connection. */
public final class GhostConnection {
    private GhostConnection() {
    }

    @ExpectPlatform
    public static void configure(Connection connection) {
        GhostConnectionImpl.configure(connection);
    }
}
