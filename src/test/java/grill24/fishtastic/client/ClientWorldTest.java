/*
 * Client-world tests against a TestServer in a temporary world: ambient fish appearing near river
 * water once the ecology seed reaches the client and then being cleared, a fish school replica
 * following the server through a legendary fish's leap, spyglass scoping recording an undiscovered
 * species on both sides, and settings commands updating and saving the client config. Each test
 * joins a client, advances server and client together with TestClient.tick, and then checks client
 * runtimes, caches or saved data.
 */
package grill24.fishtastic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import grill24.fishtastic.client.ambient.AmbientFishRuntime;
import grill24.fishtastic.client.ambient.ClientAmbientFish;
import grill24.fishtastic.client.renderer.TankInteriorLight;
import grill24.fishtastic.component.FishQuality;
import grill24.fishtastic.config.FishtasticServerConfig;
import grill24.fishtastic.ecology.VisitDerivation;
import grill24.fishtastic.ecology.VisitWindows;
import grill24.fishtastic.server.EcologySeedSync;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.FishSchoolSavedData;
import grill24.fishtastic.ecology.EcologyClient;
import grill24.fishtastic.server.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientWorldTest {
    @TempDir
    Path world;

    @Test
    void ambientFishSpawnInNearbyWaterOnceTheSeedArrivesAndLeaveOnLogout() {
        TestServer test = new TestServer(world, 5L);
        test.river(0, 0);
        test.river(1, 0);
        TestClient.join(test, "Alex", 8.5, 64.0, 8.5, 0.0F, 30.0F);
        // One tick is enough for the seed to reach the client, as the next assertion checks.
        TestClient.tick(test, 1);
        assertTrue(EcologyClient.hasSeed());
        // 200 more ticks give the ambient runtime time to spawn; on failure the message prints its
        // debug state.
        TestClient.tick(test, 200);
        assertTrue(ClientAmbientFish.natural().stats().individuals > 0, ClientAmbientFish.natural().diagnostics().debugState());
        // Reset by hand, so the check below counts only this one submitWorld call.
        ClientAmbientFish.worldSubmitsThisFrame = 0;
        ClientAmbientFish.submitWorld(new PoseStack(), new SubmitNodeCollector(), 0.5F);
        assertTrue(ClientAmbientFish.worldSubmitsThisFrame > 0);
        // clear removes every individual, which the count of 0 confirms.
        ClientAmbientFish.clear();
        assertEquals(0, ClientAmbientFish.natural().stats().individuals);
    }

    @Test
    void aSchoolFollowsTheServerAndALegendaryLeapShowsItsBreach() {
        TestServer test = new TestServer(world, 11L);
        // The seed is read from the server's overworld so the search below derives the same visits
        // the server does.
        long seed = EcologySeedSync.seedFor(test.server.overworld());
        VisitWindows.Params params = FishtasticServerConfig.visitWindowParams();
        // A visit whose first fish is legendary and stays past the school's first leap.
        int[] chunk = test.waterVisit(20, id -> {
            long base = VisitDerivation.base(seed, id);
            return id.end(seed, params) > 1000
                    && FishSchoolSavedData.qualityOf(VisitDerivation.memberRewardSeed(base, 0)) == FishQuality.Quality.LEGENDARY
                    && VisitDerivation.departureTick(base, 0, id.start(seed, params), id.end(seed, params) - id.start(seed, params)) > 1000;
        });
        // Centre of the found chunk: chunk x 3 puts Alex at block x 56.5, and chunk[1] gives z the
        // same way.
        TestClient.join(test, "Alex", chunk[0] * 16 + 8.5, 64.0, chunk[1] * 16 + 8.5, 0.0F, 60.0F);
        TestClient.tick(test, 40);
        // Takes the first school the server saved; the client replica's debug state must name it
        // by the first 8 characters of its id.
        FishSchoolSavedData.School school = FishSchoolSavedData.get(test.server.overworld()).schoolsForTest().get(0);
        assertTrue(FishSchoolClientRuntime.debugState().contains(school.id().toString().substring(0, 8)),
                FishSchoolClientRuntime.debugState());
        boolean breach = false;
        // Ticks one at a time, up to 700 ticks, stopping at the first tick the breach is active.
        for (int t = 0; t < 700 && !breach; t++) {
            TestClient.tick(test, 1);
            breach = FishSchoolClientRuntime.legendaryBreachActiveForSelfTest();
        }
        assertTrue(breach, "the legendary fish's leap plays its breach");
        FishSchoolClientRuntime.renderHud(new GuiGraphicsExtractor(), 0.5F);
        assertTrue(FishSchoolClientRuntime.debugState().contains("mismatches=0"), "the replica kept the server's checksum");
    }

    @Test
    void scopingAnUndiscoveredFishRecordsItsObservation() {
        TestServer test = new TestServer(world, 5L);
        test.river(0, 0);
        test.river(1, 0);
        ServerPlayer alex = TestClient.join(test, "Alex", 8.5, 64.0, 8.5, 0.0F, 30.0F);
        TestClient.tick(test, 200);
        LocalPlayer local = Minecraft.getInstance().player;
        // The spyglass is put in use on both the client's local player and the server player, so
        // each side sees Alex scoping.
        local.getInventory().setItem(0, new ItemStack(Items.SPYGLASS));
        local.startUsingItem(InteractionHand.MAIN_HAND);
        alex.getInventory().setItem(0, new ItemStack(Items.SPYGLASS));
        alex.startUsingItem(InteractionHand.MAIN_HAND);
        // First observable ambient fish of a fishtastic species; orElseThrow fails the test if
        // none spawned.
        AmbientFishRuntime.Observable fish = ClientAmbientFish.natural().observableFish().stream()
                .filter(f -> f.species().startsWith("fishtastic:")).findFirst().orElseThrow();
        Identifier species = Identifier.parse(fish.species());
        // Up to 40 ticks, re-aiming every tick at the fish's current position, until the client
        // cache marks the species discovered.
        for (int t = 0; t < 40 && !FishEncyclopediaClientCache.isDiscovered(species); t++) {
            AmbientFishRuntime.Observable now = ClientAmbientFish.natural().observableFish().stream()
                    .filter(f -> f.id() == fish.id()).findFirst().orElse(fish);
            Vec3 eye = local.getEyePosition();
            double dx = now.x() - eye.x, dy = now.y() - eye.y, dz = now.z() - eye.z;
            // Yaw from atan2(-dx, dz): a fish straight along +z gives 0 degrees, one along +x
            // gives -90.
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // Pitch is negative upward: a fish 1 block up at horizontal distance 1 gives atan2(1,
            // 1) = 45 degrees, so pitch -45.
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
            local.snapTo(local.getX(), local.getY(), local.getZ(), yaw, pitch);
            // The server player gets the same angles so both sides aim the same way.
            alex.snapTo(alex.getX(), alex.getY(), alex.getZ(), yaw, pitch);
            TestClient.tick(test, 1);
        }
        // Discovery is checked in the server's saved data and in the client cache.
        assertTrue(FishCatchSavedData.getOrCreate(test.server).hasObserved(alex.getUUID(), species));
        assertTrue(FishEncyclopediaClientCache.isDiscovered(species));
    }

    @Test
    void settingsCommandsChangeTheClientAndAreSaved() throws Exception {
        TestServer test = new TestServer(world, 5L);
        ServerPlayer alex = TestClient.join(test, "Alex", 8.5, 64.0, 8.5, 0.0F, 30.0F);
        // Commands run as Alex; the values reach the client within the single tick that follows.
        test.run(alex, "fishtastic settings ambient density 40");
        test.run(alex, "fishtastic settings tank interiorlight 7");
        test.run(alex, "fishtastic settings tank borderlessglass true");
        TestClient.tick(test, 1);
        assertEquals(40, FishtasticClientConfig.getAmbientFishDensity());
        assertEquals(7, TankInteriorLight.get());
        assertTrue(FishtasticClientConfig.isTankBorderlessGlass());
        // The running ambient runtime took the new density, not only the stored config.
        assertEquals(40, ClientAmbientFish.natural().budget().density(), "the ambient runtime took the new density");
        // Reads the config file from disk to show the value was written out, not just held in
        // memory.
        String saved = Files.readString(FishtasticClientConfig.getConfigDirectory().resolve("fishtastic-client.json"));
        assertTrue(saved.contains("\"ambientFishDensity\": 40"), saved);
        // Sets density to 100 and borderless glass off, then ticks once; nothing is asserted
        // afterwards.
        test.run(alex, "fishtastic settings ambient density 100");
        test.run(alex, "fishtastic settings tank borderlessglass false");
        TestClient.tick(test, 1);
    }
}
