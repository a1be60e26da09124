/*
 * Runs the mod's tick handler and saved data on a TestServer in a temporary world. One test checks
 * that the ecology seed is sent once. It also checks that a ghost holding the same species as the
 * player's equipped bluegill leads to a G1_SAME_SPECIES scene packet. The other test checks that
 * catch counts, observations and school weather entries, written through commands and ticks,
 * survive a new server on the same folder.
 */
package grill24.fishtastic.server;

import static grill24.fishtastic.server.TestServer.payloads;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.fishtastic.companion.CompanionSceneType;
import grill24.fishtastic.companion.Companions;
import grill24.fishtastic.network.CompanionScenePacket;
import grill24.fishtastic.network.EcologySeedSyncPacket;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerTickHandlerTest {
    /**
     * JUnit makes a fresh folder per test; the restart test opens it with two servers in turn.
     */
    @TempDir
    Path world;

    /**
     * Resets CompanionSceneManager after each test so scenes from one test don't carry into the
     * next.
     */
    @AfterEach
    void reset() {
        CompanionSceneManager.resetForTest();
    }

    private static ItemStack bluegill() {
        ModLoader.load();
        // Loading the mod may record at most one load error and the test still goes on.
        assertTrue(ModLoader.LOAD_ERRORS.size() <= 1);
        return new ItemStack(TestServer.item("bluegill"));
    }

    @Test
    void ticksSyncTheSeedOnceAndWalkTheGhostIntoACompanionScene() {
        TestServer test = new TestServer(world, 3L);
        ServerPlayer alex = test.join("Alex", true);
        alex.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        Companions.equip(alex, 0, bluegill());
        test.tick(1);
        assertEquals(List.of(new EcologySeedSyncPacket("minecraft:overworld", EcologySeedSync.seedFor(test.server.overworld()))),
                payloads(alex, EcologySeedSyncPacket.class));

        ServerPlayer ghost = CompanionGhost.add(alex, List.of(bluegill()));
        test.tick(60);
        // Sixty more ticks add no second seed packet, so the seed goes out only once.
        assertEquals(1, payloads(alex, EcologySeedSyncPacket.class).size());
        assertTrue(CompanionGhost.describe().startsWith("Ghost stand"), CompanionGhost.describe());
        CompanionScenePacket scene = payloads(alex, CompanionScenePacket.class).get(0);
        assertEquals(CompanionSceneType.G1_SAME_SPECIES, scene.scene());
        assertEquals(Set.of(alex.getUUID(), ghost.getUUID()), Set.of(scene.first(), scene.second()));
        CompanionGhost.remove(test.server);
    }

    @Test
    void savedDataOutlivesARestart() throws Exception {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer op = test.join("Op", true);
        ServerPlayer alex = test.join("Alex", false);
        test.run(op, "fishtastic companions catchcount Alex fishtastic:bluegill 3");
        test.run(alex, "fishtastic observe fishtastic:mackerel");
        test.tick(1);
        test.server.overworld().setWeather(true, false);
        test.tick(1);
        test.server.saveAllChunks();

        // join derives the UUID from the name, so Alex on the new server resolves to the same
        // player key as before the restart.
        TestServer again = new TestServer(world, 1L);
        ServerPlayer back = again.join("Alex", false);
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(again.server);
        assertEquals(3, data.getCatchCount(data.resolvePlayerKey(back), Identifier.fromNamespaceAndPath("fishtastic", "bluegill")));
        assertTrue(data.hasObserved(data.resolvePlayerKey(back), Identifier.fromNamespaceAndPath("fishtastic", "mackerel")));
        assertEquals(2, FishSchoolSavedData.get(again.server.overworld()).weatherEntries().size());
    }
}
