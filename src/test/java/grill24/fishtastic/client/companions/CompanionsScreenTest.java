/*
 * Drives the companions screen against a live server and client. The screen is asked to open and
 * appears after the server answers, and each control sends a request whose outcome is read back
 * from CompanionPartyClientCache after ticks. The helpers act as a player would: draw collects
 * each drawn text ending in " @x,y", click draws and then moves, presses and releases, clickText
 * clicks the middle of a drawn text, and press draws before a key. openWith makes Alex an operator
 * and unlocks the named species. It then gives three bluegill and three mackerel to both
 * inventories and opens the screen.
 */
package grill24.fishtastic.client.companions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.client.CompanionTutorialClientHandler;
import grill24.fishtastic.client.EncyclopediaTutorialClientHandler;
import grill24.fishtastic.client.TestClient;
import grill24.fishtastic.companion.CompanionPartyClientCache;
import grill24.fishtastic.network.FishtasticTransport;
import grill24.fishtastic.network.TutorialActionPacket;
import grill24.fishtastic.server.TestServer;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.junit.jupiter.api.io.TempDir;

class CompanionsScreenTest {
    private static final Identifier BLUEGILL = Fishtastic.id("bluegill");
    private static final Identifier MACKEREL = Fishtastic.id("mackerel");

    @TempDir
    Path world;

    @Test
    void theServerOpensTheScreenWhoseControlsBondRenameLeadAndReturnFish() throws Exception {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = TestClient.join(test, "Alex", 0.5, 64.0, 0.5, 0.0F, 0.0F);
        test.server.getPlayerList().op(alex.getGameProfile());
        // Unlocking bluegill is what lets it be equipped below.
        test.run(alex, "fishtastic companions unlock Alex fishtastic:bluegill");
        // The inventory as the server holds it and as the client was sent it.
        alex.getInventory().setItem(0, new ItemStack(BuiltInRegistries.ITEM.getValue(BLUEGILL), 2));
        Minecraft.getInstance().player.getInventory().setItem(0, new ItemStack(BuiltInRegistries.ITEM.getValue(BLUEGILL), 2));
        // One tick settles the join syncs before the screen is asked for.
        TestClient.tick(test, 1);

        // The screen is not set at once; it appears only after the server's reply, hence the two
        // ticks before the type check.
        CompanionsScreen.open(ItemStack.EMPTY, false);
        TestClient.tick(test, 2);
        CompanionsScreen screen = assertInstanceOf(CompanionsScreen.class, Minecraft.getInstance().screen);

        screen.testEquipFirst(BLUEGILL);
        TestClient.tick(test, 2);
        // The party is read from the client cache, so it reflects what the server sent back, not
        // the screen's own guess.
        assertTrue(CompanionPartyClientCache.get(alex.getUUID()).get(0).is(BuiltInRegistries.ITEM.getValue(BLUEGILL)));
        screen.testEquipFirst(BLUEGILL);
        TestClient.tick(test, 2);
        screen.testStartRename(1, "Finn");
        screen.testSaveRename();
        TestClient.tick(test, 2);
        // Making slot 1 the lead moves the renamed card to the front, which is why slot 0 is read
        // as Finn below.
        screen.testMakeLead(1);
        TestClient.tick(test, 2);
        ItemStack lead = CompanionPartyClientCache.get(alex.getUUID()).get(0);
        assertEquals("Finn", lead.get(DataComponents.CUSTOM_NAME).getString());
        screen.testUnequip(1);
        TestClient.tick(test, 2);
        assertTrue(CompanionPartyClientCache.get(alex.getUUID()).get(1).isEmpty());
        // Two bluegill were given, both went into the party (0 left), and unequipping one brings
        // it back: 1.
        assertEquals(1, alex.getInventory().getItem(0).getCount(), "the returned fish is back in the inventory");

        List<String> frame = draw(screen);
        // The whole frame is the failure message, so a miss shows everything that was drawn.
        assertTrue(frame.stream().anyMatch(text -> text.contains("Finn")), frame.toString());
        screen.onClose();
        TestClient.tick(test, 1);
        assertEquals(null, Minecraft.getInstance().screen);
    }

    /** Draws the screen as a frame does and returns what it drew, each text with where it starts. */
    private static List<String> draw(CompanionsScreen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Draws at mouse 0, 0 with partial tick 0, and the graphics object records the text
        // instead of rendering it.
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        return graphics.drawnText();
    }

    /** Clicks on the frame just drawn, as a player does. */
    private static void click(CompanionsScreen screen, double x, double y) {
        // Drawing first lays out the frame that the coordinates refer to.
        draw(screen);
        MouseButtonInfo left = new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0);
        // The move comes first so the hover state matches the click position, as with a real
        // mouse.
        screen.mouseMoved(x, y);
        screen.mouseClicked(new MouseButtonEvent(x, y, left), false);
        screen.mouseReleased(new MouseButtonEvent(x, y, left));
    }

    /** Clicks the middle of the first drawn text that contains {@code key}. */
    private static void clickText(CompanionsScreen screen, String key) {
        List<String> frame = draw(screen);
        String drawn = frame.stream().filter(text -> text.contains(key)).findFirst().orElseThrow(() -> new AssertionError(key + " not in " + frame));
        // For "Finn @40,70" this gives at = {"40", "70"} and width 4 * 6 = 24, so the click lands
        // at 52, 74, taking each character as 6 wide and going 4 down into the line.
        String[] at = drawn.substring(drawn.lastIndexOf('@') + 1).split(",");
        int width = drawn.lastIndexOf(" @") * 6;
        click(screen, Integer.parseInt(at[0]) + width / 2.0, Integer.parseInt(at[1]) + 4);
    }

    private static void type(CompanionsScreen screen, String text) {
        // Each character is sent as its own CharacterEvent with no modifiers.
        text.chars().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
    }

    private static void press(CompanionsScreen screen, int key) {
        // Drawing before the key keeps the focus stops in step with the current layout.
        draw(screen);
        screen.keyPressed(new KeyEvent(key, 0, 0));
    }

    private static CompanionsScreen openWith(TestServer test, ServerPlayer alex, String... unlocked) throws Exception {
        test.server.getPlayerList().op(alex.getGameProfile());
        for (String species : unlocked) {
            test.run(alex, "fishtastic companions unlock Alex fishtastic:" + species);
        }
        for (Identifier fish : List.of(BLUEGILL, MACKEREL)) {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(fish), 3);
            // The server gets a copy, so the two inventories never share one stack object.
            alex.getInventory().add(stack.copy());
            Minecraft.getInstance().player.getInventory().add(stack);
        }
        TestClient.tick(test, 1);
        CompanionsScreen.open(ItemStack.EMPTY, false);
        TestClient.tick(test, 2);
        return assertInstanceOf(CompanionsScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void keysMoveTheFocusAndTypingSearchesAndALockedFishLinksToItsUnlock() throws Exception {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = TestClient.join(test, "Alex", 0.5, 64.0, 0.5, 0.0F, 0.0F);
        test.server.getPlayerList().op(alex.getGameProfile());
        // Three recorded catches make bluegill a caught fish, whose tile is used at the end of
        // this test.
        test.run(alex, "fishtastic companions catchcount Alex fishtastic:bluegill 3");
        // Only bluegill is unlocked, which leaves mackerel locked for the checks below.
        CompanionsScreen screen = openWith(test, alex, "bluegill");

        press(screen, GLFW.GLFW_KEY_TAB);
        press(screen, GLFW.GLFW_KEY_TAB);
        assertEquals("rail:UNLOCKS", screen.focusedKey());
        assertTrue(screen.focusedSpeech().contains("rail.unlocks"), screen.focusedSpeech());
        press(screen, GLFW.GLFW_KEY_ENTER);
        assertEquals(CompanionsScreen.View.UNLOCKS, screen.currentView());
        // The click at 30, 48 goes back to EQUIPPED, and focusedKey turns null because a mouse
        // click ends keyboard focus.
        click(screen, 30, 48);
        assertEquals(CompanionsScreen.View.EQUIPPED, screen.currentView());
        assertEquals(null, screen.focusedKey(), "a click hands control back to the mouse");

        // The loop Tabs until the Unlocked filter is focused, and the cap of 20 keeps a layout
        // change from looping forever.
        for (int i = 0; i < 20 && !"filter:screen.fishtastic.companion.filter.unlocked".equals(screen.focusedKey()); i++) {
            press(screen, GLFW.GLFW_KEY_TAB);
        }
        press(screen, GLFW.GLFW_KEY_ENTER);
        // Names are matched by prefix because card titles can be cut short, as the "item.fisht..."
        // key used later shows.
        assertTrue(draw(screen).stream().noneMatch(text -> text.startsWith("item.fishtastic.ma")), "Unlocked hides the locked mackerel");
        click(screen, 222, 117);
        assertTrue(draw(screen).stream().anyMatch(text -> text.startsWith("item.fishtastic.ma")), "All shows it again");

        click(screen, 110, 117);
        type(screen, "mack");
        // E is the inventory key that can close a container screen, so it is pressed here while
        // the search field has focus.
        press(screen, GLFW.GLFW_KEY_E);
        assertEquals(screen, Minecraft.getInstance().screen, "a letter typed in the search field does not close the screen");
        assertTrue(draw(screen).stream().noneMatch(text -> text.startsWith("item.fishtastic.bl")));
        clickText(screen, "item.fishtastic.ma");
        assertTrue(screen.isExpanded(MACKEREL));
        clickText(screen, "companion.equip");
        TestClient.tick(test, 2);
        // Equipping the locked mackerel sends nothing, so party slot 0 stays empty.
        assertTrue(CompanionPartyClientCache.get(alex.getUUID()).get(0).isEmpty(), "a locked fish is not sent");
        clickText(screen, "link.unlocks");
        assertEquals(CompanionsScreen.View.UNLOCKS, screen.currentView());

        GuiGraphicsExtractor overlay = new GuiGraphicsExtractor();
        EncyclopediaTutorialClientHandler.render(overlay, 0.0F);
        // Before the tile is pressed, the encyclopedia tutorial overlay draws a single line asking
        // the player to open it.
        assertEquals(1, overlay.drawnText().size(), "the encyclopedia tutorial asks to open it");
        for (int i = 0; i < 20 && !"tile:fishtastic:bluegill".equals(screen.focusedKey()); i++) {
            press(screen, GLFW.GLFW_KEY_TAB);
        }
        press(screen, GLFW.GLFW_KEY_ENTER);
        TestClient.tick(test, 2);
        overlay = new GuiGraphicsExtractor();
        EncyclopediaTutorialClientHandler.render(overlay, 0.0F);
        // Pressing the caught bluegill's tile and ticking leaves the overlay drawing nothing.
        assertEquals(0, overlay.drawnText().size(), "the caught fish's tile asked the server for the encyclopedia");
    }

    @Test
    void aFullPartyReplacesTheChosenCardEscStepsBackAndTheTourCanBeSkipped() throws Exception {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = TestClient.join(test, "Alex", 0.5, 64.0, 0.5, 0.0F, 0.0F);
        // The tour shows once the fishing tutorial is out of the way.
        FishtasticTransport.sendToServer(new TutorialActionPacket(TutorialActionPacket.Action.DISMISS_ALL));
        // Both requests are sent before openWith, whose ticks deliver them, so the companions tour
        // starts with the screen.
        FishtasticTransport.sendToServer(new TutorialActionPacket(TutorialActionPacket.Action.REPLAY_COMPANIONS));
        CompanionsScreen screen = openWith(test, alex, "bluegill", "mackerel");
        assertTrue(CompanionTutorialClientHandler.isActive());
        clickText(screen, "tour.skip");
        TestClient.tick(test, 2);
        assertTrue(!CompanionTutorialClientHandler.isActive());

        // Three equips use up the three bluegill and fill the party, so the next equip has to
        // replace a card.
        for (int i = 0; i < 3; i++) {
            screen.testEquipFirst(BLUEGILL);
            TestClient.tick(test, 2);
        }
        screen.testStartRename(1, "Ray");
        // Clicking another card's title while renaming slot 1 commits "Ray" and starts renaming
        // slot 0.
        clickText(screen, "item.fisht...");
        assertEquals(0, screen.renamingSlot());
        press(screen, GLFW.GLFW_KEY_ESCAPE);
        TestClient.tick(test, 2);
        assertEquals("Ray", CompanionPartyClientCache.get(alex.getUUID()).get(1).getHoverName().getString(),
                "renaming another card kept the name typed first");
        screen.testStartRename(0, "Zed");
        press(screen, GLFW.GLFW_KEY_ESCAPE);
        // Esc first cancels the rename (slot -1) and leaves the screen open.
        assertEquals(-1, screen.renamingSlot());
        assertEquals(screen, Minecraft.getInstance().screen);

        click(screen, 110, 117);
        type(screen, "mack");
        press(screen, GLFW.GLFW_KEY_ENTER);
        clickText(screen, "item.fishtastic.ma");
        clickText(screen, "companion.equip");
        // With a full party, equipping enters replacing mode instead of sending a request.
        assertTrue(screen.isReplacing());
        press(screen, GLFW.GLFW_KEY_ESCAPE);
        assertTrue(!screen.isReplacing());
        assertEquals(screen, Minecraft.getInstance().screen, "Esc steps back out of replacing first");
        clickText(screen, "companion.equip");
        // Clicking the first card picks slot 0 as the one replaced, which the lead checks below
        // confirm.
        clickText(screen, "item.fisht...");
        TestClient.tick(test, 2);
        ItemStack lead = CompanionPartyClientCache.get(alex.getUUID()).get(0);
        assertTrue(lead.is(BuiltInRegistries.ITEM.getValue(MACKEREL)), "the card clicked was replaced");
        // "Zed" was left with Esc, so the replaced card has no custom name.
        assertEquals(null, lead.get(DataComponents.CUSTOM_NAME), "the rename left with Esc was not sent");
        screen.onClose();
    }
}
