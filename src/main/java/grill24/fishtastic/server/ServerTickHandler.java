/*
 * Runs the mod's per-tick server work in a fixed order: ecology seed sync, companion scenes and
 * companion ghosts once for the server, then each level's fish school manager.
 */
package grill24.fishtastic.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** The mod's work at the end of each server tick. */
public final class ServerTickHandler {
    private ServerTickHandler() {
    }

    public static void onServerTick(MinecraftServer server) {
        EcologySeedSync.tick(server);
        CompanionSceneManager.tick(server);
        CompanionGhost.tick(server);
        for (ServerLevel level : server.getAllLevels()) {
            FishSchoolManager.get(level).tick();
        }
    }
}
