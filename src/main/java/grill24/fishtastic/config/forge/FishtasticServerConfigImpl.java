package grill24.fishtastic.config.forge;

import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public class FishtasticServerConfigImpl {

    public static Path getConfigDirectory() {
        // Standard Forge: config/ in the game's run directory
        return FMLPaths.CONFIGDIR.get();
    }

}
