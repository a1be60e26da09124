/*
 * Fabric-side bodies for the checks declared in DevEnvironmentCheck, answering both from
 * FabricLoader's reported development flag and environment type, so a dedicated server reports
 * false for the client check.
 */
package grill24.fishtastic.env.fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

public class DevEnvironmentCheckImpl {
    /**
     * Fabric implementation of {@link grill24.fishtastic.env.DevEnvironmentCheck#isDevelopmentEnvironment()}.
     */
    public static boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    public static boolean isPhysicalClient() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

}
