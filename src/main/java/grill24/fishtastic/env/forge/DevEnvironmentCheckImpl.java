/*
 * Answers environment queries from Forge's loading state: development means not production, and
 * the client check reads the physical side.
 */
package grill24.fishtastic.env.forge;

import net.minecraftforge.fml.loading.FMLEnvironment;

public class DevEnvironmentCheckImpl {
    public static boolean isDevelopmentEnvironment() {
        return !FMLEnvironment.production;
    }

    public static boolean isPhysicalClient() {
        return FMLEnvironment.dist.isClient();
    }
}
