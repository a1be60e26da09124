/*
 * Client UI tests run against a TestServer in a temporary world with a joined test client. The
 * first sets up catches, a companion bond, tutorial steps and an equip request, then checks that
 * the client caches, tutorial handlers and feedback state reflect them after two ticks. The second
 * clicks two key bindings and checks that quest and encyclopedia sync packets arrive. The third
 * presses the tutorial help screen's buttons and reads the server's saved quest state to see
 * tutorials dismissed and replayed.
 */
package grill24.fishtastic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.companion.CompanionPartyClientCache;
import grill24.fishtastic.companion.Companions;
import grill24.fishtastic.network.CompanionFeedbackPacket;
import grill24.fishtastic.network.EquipCompanionPacket;
import grill24.fishtastic.network.FishEncyclopediaSyncPacket;
import grill24.fishtastic.network.FishtasticTransport;
import grill24.fishtastic.network.QuestSyncPacket;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.PlayerQuestState;
import grill24.fishtastic.server.TestServer;
import grill24.fishtastic.tutorial.CompanionTutorialStep;
import grill24.fishtastic.tutorial.EncyclopediaTutorialStep;
import grill24.fishtastic.tutorial.TutorialManager;
import grill24.fishtastic.tutorial.TutorialStep;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class ClientUiTest {
    private static final Identifier BLUEGILL = Fishtastic.id("bluegill");

    @TempDir
    Path world;

    @Test
    void theServersSyncsFillTheClientCaches() throws Exception {
        // Each test builds its own server over its own @TempDir world, so saved data does not
        // carry between tests.
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = TestClient.join(test, "Alex", 0.5, 64.0, 0.5, 0.0F, 0.0F);
        test.server.getPlayerList().op(alex.getGameProfile());
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(test.server);
        // Twenty bluegill catches, which the encyclopedia sync below carries to the client cache
        // checked at the end.
        data.setCatchCount(alex.getUUID(), "Alex", BLUEGILL, 20);
        // The assertion below expects this unlock to have started the companion tour at EQUIP.
        test.run(alex, "fishtastic companions unlock Alex fishtastic:bluegill");
        FishEncyclopediaSyncPacket.sendToPlayer(alex, data);
        // Sends all three tutorial steps, giving the client CATCH_FISH for fishing.
        TutorialManager.onPlayerJoin(alex);
        // The server player holds a bluegill in slot 0 before the client asks to equip one.
        alex.getInventory().setItem(0, new ItemStack(BuiltInRegistries.ITEM.getValue(BLUEGILL)));
        FishtasticTransport.sendToServer(new EquipCompanionPacket(new ItemStack(BuiltInRegistries.ITEM.getValue(BLUEGILL))));
        // The packets sent above are handled during these two ticks, before the assertions read
        // the client state.
        TestClient.tick(test, 2);

        assertTrue(QuestClientCache.isBondUnlocked(BLUEGILL));
        assertEquals(20, FishEncyclopediaClientCache.getCatchCount(BLUEGILL));
        assertEquals(TutorialStep.CATCH_FISH, TutorialClientHandler.getCurrentStep());
        // EQUIP.next() is LEAD, so one equip after the unlock leaves the tour at LEAD.
        assertEquals(CompanionTutorialStep.LEAD, CompanionTutorialClientHandler.currentStep(),
                "the unlock started the tour and the bond moved it on");
        assertEquals(CompanionFeedbackPacket.Outcome.BONDED, CompanionClientState.consumeRecentFeedback());
        // A second consume gives null, so each feedback outcome is handed out once.
        assertEquals(null, CompanionClientState.consumeRecentFeedback(), "feedback is shown once");
        assertTrue(CompanionPartyClientCache.get(alex.getUUID()).get(0).is(BuiltInRegistries.ITEM.getValue(BLUEGILL)));
    }

    @Test
    void keyBindingsAskTheServerForTheQuestLogAndEncyclopedia() {
        TestServer test = new TestServer(world, 1L);
        TestClient.join(test, "Alex", 0.5, 64.0, 0.5, 0.0F, 0.0F);
        FishtasticKeyBinds.init();
        assertEquals("key.fishtastic.bond_companion", FishtasticKeyBinds.bondCompanion.getName());
        assertEquals("key.fishtastic.open_leaderboards", FishtasticKeyBinds.openLeaderboards.getName());
        List<Object> received = new ArrayList<>();
        // Both handlers add incoming packets to received, so the checks only ask that each type
        // arrived.
        QuestSyncPacket.registerClientHandler(received::add);
        FishEncyclopediaSyncPacket.registerClientHandler(received::add);

        // The two clicks are queued on their keys and then handled by handleKeyPress, which the
        // test expects to request quest and encyclopedia syncs from the server.
        clickKey(GLFW.GLFW_KEY_J);
        clickKey(GLFW.GLFW_KEY_K);
        FishtasticKeyBinds.handleKeyPress(Minecraft.getInstance());
        TestClient.tick(test, 2);
        assertTrue(received.stream().anyMatch(p -> p instanceof QuestSyncPacket));
        assertTrue(received.stream().anyMatch(p -> p instanceof FishEncyclopediaSyncPacket));
    }

    private static void clickKey(int key) {
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(key));
    }

    @Test
    void theTutorialHelpScreensButtonsReplayAndDismissTutorials() {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = TestClient.join(test, "Alex", 0.5, 64.0, 0.5, 0.0F, 0.0F);
        Minecraft.getInstance().setScreen(new TutorialHelpScreen(null));
        press("tutorial.fishtastic.help.faq");
        assertInstanceOf(TutorialFaqScreen.class, Minecraft.getInstance().screen);
        // Closing the FAQ returns to the help screen, as the next assertion checks.
        Minecraft.getInstance().screen.onClose();
        assertInstanceOf(TutorialHelpScreen.class, Minecraft.getInstance().screen);
        press("tutorial.fishtastic.dismiss_all");
        TestClient.tick(test, 2);
        // Reads the server's saved state, not the client's copy.
        PlayerQuestState state = FishCatchSavedData.getOrCreate(test.server).getOrCreateQuestState(alex);
        assertEquals(TutorialStep.COMPLETE, state.tutorial());
        assertEquals(EncyclopediaTutorialStep.COMPLETE, state.encyclopediaTutorial());
        Minecraft.getInstance().setScreen(new TutorialHelpScreen(null));
        // The assertion below expects this button to replay the encyclopedia tutorial and open the
        // encyclopedia, whose opening completes the tutorial again.
        press("tutorial.fishtastic.help.encyclopedia");
        TestClient.tick(test, 2);
        assertEquals(EncyclopediaTutorialStep.COMPLETE, state.encyclopediaTutorial(),
                "replayed, then completed by the encyclopedia it opened");
    }

    /** Presses the open screen's button whose label is this key. */
    private static void press(String key) {
        // Matches a button whose label string equals the key itself, so it finds only buttons
        // whose labels render as the raw key.
        for (AbstractWidget widget : Minecraft.getInstance().screen.children()) {
            if (widget instanceof Button button && button.getMessage().getString().equals(key)) {
                button.onPress();
                return;
            }
        }
        // Fails the test when no button carries that label instead of pressing nothing.
        throw new AssertionError("no button " + key);
    }
}
