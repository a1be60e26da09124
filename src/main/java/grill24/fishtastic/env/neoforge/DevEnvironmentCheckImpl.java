/*
 * Asks the FML loader whether the game runs outside production and whether the physical side is a
 * client.
 */
package grill24.fishtastic.env.neoforge;

import net.neoforged.fml.loading.FMLEnvironment;

public class DevEnvironmentCheckImpl {
    public static boolean isDevelopmentEnvironment() {
        return !FMLEnvironment.isProduction();
    }

    public static boolean isPhysicalClient() {
        return FMLEnvironment.getDist().isClient();
    }
}
