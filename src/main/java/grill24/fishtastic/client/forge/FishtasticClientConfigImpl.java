/*
 * Resolves the client config directory to the config path supplied by Forge's loader, read on each
 * call.
 */
package grill24.fishtastic.client.forge;

import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public class FishtasticClientConfigImpl {
    public static Path getConfigDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }
}
