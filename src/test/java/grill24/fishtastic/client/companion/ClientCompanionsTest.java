package grill24.fishtastic.client.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.fishsim.companion.PoseHint;
import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.client.TestClient;
import grill24.fishtastic.companion.Companions;
import grill24.fishtastic.server.CompanionSceneManager;
import grill24.fishtastic.server.TestServer;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientCompanionsTest {
    @TempDir
    Path world;

    @AfterEach
    void reset() {
        CompanionSceneManager.resetForTest();
    }

    private static ItemStack bluegill() {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Fishtastic.id("bluegill")));
    }

    @Test
    void companionsFollowTheirOwnersPlayAServerSceneAndDanceToAJukebox() {
        TestServer test = new TestServer(world, 3L);
        ServerPlayer bea = test.join("Bea", false);
        bea.snapTo(3.5, 64.0, 0.5, 0.0F, 0.0F);
        ServerPlayer alex = TestClient.join(test, "Alex", 0.5, 64.0, 0.5, 0.0F, 0.0F);
        Companions.equip(bea, 0, bluegill());
        Companions.equip(alex, 0, bluegill());
        TestClient.tick(test, 2);
        ClientCompanion own = ClientCompanions.own();
        assertTrue(own != null && own.agent(0) != null, "the local player's companion is on the client");
        assertTrue(ClientCompanions.companionsOf(bea).iterator().hasNext(), "and the other player's");

        boolean glee = false;
        for (int t = 0; t < 40 && !glee; t++) {
            TestClient.tick(test, 1);
            glee = ClientCompanions.inScene(alex.getUUID(), Minecraft.getInstance().level.getGameTime())
                    && own.agent(0).poseHint() == PoseHint.GLEE;
        }
        assertTrue(glee, "the server's scene pairs the two companions");

        CompanionMusic.jukebox(Minecraft.getInstance().level, new BlockPos(1, 64, 1), 200);
        TestClient.tick(test, 20);
        assertEquals(PoseHint.DANCE, own.agent(0).poseHint());
        assertTrue(Minecraft.getInstance().level.particles().size() > 0, "dancing companions give off notes");
        CompanionMusic.stop(Minecraft.getInstance().level, new BlockPos(1, 64, 1));
        TestClient.tick(test, 1);
        assertTrue(own.agent(0).poseHint() != PoseHint.DANCE);
    }
}
