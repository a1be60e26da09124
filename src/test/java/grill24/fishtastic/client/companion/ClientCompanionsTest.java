/*
 * Checks companions from the server's equip through to the client. Bea joins on the server only
 * and Alex through TestClient, both equip a bluegill, and the client must hold both parties. A
 * server scene must then put Alex's companion in GLEE, and a jukebox must make it dance and give
 * off particles until the music stops. The second test runs each dev companion and ambient command
 * and checks its effect where it lands: client pose, a renderer field, a world block, the ghost
 * description or the forced fish medium.
 */
package grill24.fishtastic.client.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.fishsim.companion.PoseHint;
import grill24.fishtastic.client.TestClient;
import grill24.fishtastic.client.renderer.CompanionRender;
import grill24.fishtastic.client.renderer.FishRenderMedium;
import grill24.fishtastic.companion.Companions;
import grill24.fishtastic.server.CompanionGhost;
import grill24.fishtastic.server.CompanionSceneManager;
import grill24.fishtastic.server.TestServer;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientCompanionsTest {
    @TempDir
    Path world;

    @AfterEach
    void reset() {
        // Scene state is reached through a static call, so it is reset after every test rather
        // than left for the next one.
        CompanionSceneManager.resetForTest();
    }

    private static ItemStack bluegill() {
        // A fresh stack per call keeps the two players from sharing one stack object.
        return new ItemStack(TestServer.item("bluegill"));
    }

    @Test
    void companionsFollowTheirOwnersPlayAServerSceneAndDanceToAJukebox() {
        TestServer test = new TestServer(world, 3L);
        // Bea stands three blocks east of where Alex will stand, close enough for a scene that
        // pairs their companions.
        ServerPlayer bea = test.join("Bea", false);
        bea.snapTo(3.5, 64.0, 0.5, 0.0F, 0.0F);
        ServerPlayer alex = TestClient.join(test, "Alex", 0.5, 64.0, 0.5, 0.0F, 0.0F);
        Companions.equip(bea, 0, bluegill());
        Companions.equip(alex, 0, bluegill());
        // Two ticks carry both equips to the client.
        TestClient.tick(test, 2);
        ClientCompanion own = ClientCompanions.own();
        assertTrue(own != null && own.agent(0) != null, "the local player's companion is on the client");
        assertTrue(ClientCompanions.companionsOf(bea).iterator().hasNext(), "and the other player's");

        boolean glee = false;
        // The scene's start is not at a fixed tick, so the loop polls for up to 40 ticks and stops
        // at the first GLEE.
        for (int t = 0; t < 40 && !glee; t++) {
            TestClient.tick(test, 1);
            // inScene is asked with the client level's game time, the clock the client itself
            // keeps.
            glee = ClientCompanions.inScene(alex.getUUID(), Minecraft.getInstance().level.getGameTime())
                    && own.agent(0).poseHint() == PoseHint.GLEE;
        }
        assertTrue(glee, "the server's scene pairs the two companions");

        // The music starts at a block beside both players, and the 20 ticks that follow let the
        // local companion react.
        CompanionMusic.jukebox(Minecraft.getInstance().level, new BlockPos(1, 64, 1), 200);
        TestClient.tick(test, 20);
        assertEquals(PoseHint.DANCE, own.agent(0).poseHint());
        assertTrue(Minecraft.getInstance().level.particles().size() > 0, "dancing companions give off notes");
        CompanionMusic.stop(Minecraft.getInstance().level, new BlockPos(1, 64, 1));
        // One tick after the stop is enough for the pose to leave DANCE.
        TestClient.tick(test, 1);
        assertTrue(own.agent(0).poseHint() != PoseHint.DANCE);
    }

    @Test
    void devCommandsReachTheIntegratedClient() throws Exception {
        TestServer test = new TestServer(world, 3L);
        ServerPlayer alex = TestClient.join(test, "Alex", 0.5, 64.0, 0.5, 0.0F, 0.0F);
        test.server.getPlayerList().op(alex.getGameProfile());
        Companions.equip(alex, 0, bluegill());
        TestClient.tick(test, 2);

        // run returns the command's result, and 1 means it was accepted.
        assertEquals(1, test.run(alex, "fishtastic dev companion mood glee"));
        TestClient.tick(test, 1);
        assertEquals(PoseHint.GLEE, ClientCompanions.own().agent(0).poseHint());
        // Each dev setting is set back after its check (mood off, switch reset, ghost remove,
        // fishmedium auto, and swell set to 2.5), since these values outlive a single command.
        test.run(alex, "fishtastic dev companion mood off");
        assertEquals(1, test.run(alex, "fishtastic dev companion swell 4"));
        // The renderer field is read right away with no tick, because the command changes it in
        // the same process.
        assertEquals(4.0F, CompanionRender.uprightSwell);
        test.run(alex, "fishtastic dev companion swell 2.5");
        assertEquals(1, test.run(alex, "fishtastic dev companion switch perch off"));
        assertTrue(TestServer.messages(alex).getLast().startsWith("Switch perch"));
        test.run(alex, "fishtastic dev companion switch reset");
        assertEquals(1, test.run(alex, "fishtastic dev companion feature water"));
        // Yaw 0 faces south (+z), so the water lands two blocks ahead of Alex at 0, 64, 2.
        assertTrue(test.server.overworld().getBlockState(new BlockPos(0, 64, 2)).is(Blocks.WATER));
        assertEquals(1, test.run(alex, "fishtastic dev companion ghost add fishtastic:bluegill"));
        assertTrue(CompanionGhost.describe().startsWith("Ghost approach"));
        assertEquals(1, test.run(alex, "fishtastic dev companion ghost remove"));

        assertEquals(1, test.run(alex, "fishtastic dev ambient fishmedium dry"));
        TestClient.tick(test, 1);
        // The forced medium reaches the client only after a tick, which also posts a chat line
        // about it.
        assertEquals(FishRenderMedium.Forced.DRY, FishRenderMedium.forced());
        assertTrue(Minecraft.getInstance().gui.getChat().messages().getLast().getString().startsWith("Fish textures: forced dry"));
        test.run(alex, "fishtastic dev ambient fishmedium auto");
    }
}
