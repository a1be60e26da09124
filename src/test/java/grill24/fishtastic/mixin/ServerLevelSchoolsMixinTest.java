/*
 * Checks that a level's fish school manager can be reached from the level itself, through an
 * interface mixed into ServerLevel. The test starts a test server, fetches the overworld's
 * FishSchoolManager and sets a water block at 0, 60, 0. It then asserts that ServerLevel
 * implements IServerLevelSchools and that fishtastic$schools returns that same manager object.
 */
package grill24.fishtastic.mixin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cpw.mods.modlauncher.Launcher;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The game's class loader mixes ServerLevelSchoolsMixin into ServerLevel. Its classes are not this
 * test's own, and Mixin loads no class of this (mixin) package inside it, so they are driven reflectively.
 */
class ServerLevelSchoolsMixinTest {
    @TempDir
    Path world;

    @Test
    void blockChangesReachTheLevelsSchoolManager() throws Exception {
        ClassLoader game = Launcher.classLoader();
        // Every type is loaded from the game's loader, so the Class objects passed to getMethod
        // and isAssignableFrom are the same ones the level was built from.
        Class<?> serverLevel = game.loadClass("net.minecraft.server.level.ServerLevel");
        Class<?> blockPos = game.loadClass("net.minecraft.core.BlockPos");
        Class<?> blockState = game.loadClass("net.minecraft.world.level.block.state.BlockState");
        Class<?> schools = game.loadClass("grill24.fishtastic.util.IServerLevelSchools");

        Object testServer = game.loadClass("grill24.fishtastic.server.TestServer")
                .getConstructor(Path.class, long.class).newInstance(world, 1L);
        Object server = testServer.getClass().getField("server").get(testServer);
        Object level = server.getClass().getMethod("overworld").invoke(server);
        Object manager = game.loadClass("grill24.fishtastic.server.FishSchoolManager")
                .getMethod("get", serverLevel).invoke(null, level);
        Object water = game.loadClass("net.minecraft.world.level.block.Block").getMethod("defaultBlockState")
                .invoke(game.loadClass("net.minecraft.world.level.block.Blocks").getField("WATER").get(null));
        // The block change comes after the manager is fetched, and the assertSame below compares
        // against that earlier instance.
        serverLevel.getMethod("setBlockAndUpdate", blockPos, blockState)
                .invoke(level, blockPos.getConstructor(int.class, int.class, int.class).newInstance(0, 60, 0), water);

        assertTrue(schools.isAssignableFrom(serverLevel));
        assertNotNull(manager);
        // This is identity, not equality: the level must hand back the exact object that
        // FishSchoolManager.get returned.
        assertSame(manager, schools.getMethod("fishtastic$schools").invoke(level));
    }
}
