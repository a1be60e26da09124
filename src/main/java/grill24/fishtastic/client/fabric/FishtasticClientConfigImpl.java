/*
 * Hands callers the Fabric loader's configuration directory, fetched from the loader on every
 * call.
 */
package grill24.fishtastic.client.fabric;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class FishtasticClientConfigImpl {
    public static Path getConfigDirectory() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
