/*
 * Builds client screens and widgets by hand and checks that each still acts on input. The pile
 * test needs a TestServer with a joined client and ticks both sides so the click reaches the
 * server. There the old companion screen takes one fish from a carried pile. The bubble and
 * keyboard tests run without any server: a portrait bubble pops when clicked, and keyboard
 * navigation tabs between two page buttons and presses the focused one.
 */
package grill24.fishtastic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.FishtasticItemData;
import grill24.fishtastic.FishtasticItems;
import grill24.fishtastic.client.encyclopedia.page.PageButton;
import grill24.fishtastic.client.encyclopedia.portrait.PortraitBubbles;
import grill24.fishtastic.client.encyclopedia.portrait.PortraitTheme;
import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.menu.CompanionMenu;
import grill24.fishtastic.server.TestServer;

import io.github.currenj.gelatinui.gui.IRenderContext;
import io.github.currenj.gelatinui.gui.UIContainer;
import io.github.currenj.gelatinui.gui.UIScreen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.BundleContents;

import org.joml.Vector2f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Screens and parts the program has no place for still work when they are built. */
class UnjoinedScreensTest {
    /**
     * JUnit gives each test a fresh temporary directory here, used as the world folder, so saved
     * data never carries from one test into the next.
     */
    @TempDir
    Path world;

    @Test
    void theOldCompanionScreenTakesAFishFromACarriedPile() throws Exception {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = TestClient.join(test, "Alex", 0.5, 64.0, 0.5, 0.0F, 0.0F);
        // Alex is made an operator so that the companions unlock command below is accepted.
        test.server.getPlayerList().op(alex.getGameProfile());
        test.run(alex, "fishtastic companions unlock Alex fishtastic:bluegill");
        Item bluegill = BuiltInRegistries.ITEM.getValue(Fishtastic.id("bluegill"));
        ItemStack pile = new ItemStack(FishtasticItems.PILE_OF_FISH.value());
        // The pile holds a single template of two bluegill, so one click should put one on the
        // cursor and leave one, which is what the two asserts below expect (2 - 1 = 1).
        FishtasticItemData.setBundleContents(pile, new BundleContents(List.of(new ItemStackTemplate(bluegill, 2, Map.of()))));
        // Slot 3 gets the same pile on both sides, a copy for the server so the two inventories
        // never share one stack object.
        alex.getInventory().setItem(3, pile.copy());
        Minecraft.getInstance().player.getInventory().setItem(3, pile);
        // Two ticks let the join and unlock syncs reach the client before the screen is built.
        TestClient.tick(test, 2);

        // The menu is built directly with an empty party rather than opened by the server, so the
        // screen starts with no companions.
        CompanionMenu menu = new CompanionMenu(1, Minecraft.getInstance().player.getInventory(), CompanionParty.EMPTY, null);
        Minecraft.getInstance().setScreen(new CompanionScreen(menu, Minecraft.getInstance().player.getInventory(),
                Component.literal("Companions")));
        ((CompanionScreen) Minecraft.getInstance().screen).clickPile(0);
        TestClient.tick(test, 2);
        assertTrue(alex.containerMenu.getCarried().is(bluegill), "the server put one fish from the pile on the cursor");
        ItemStack left = alex.getInventory().getItem(3);
        assertTrue(left.is(bluegill) && left.getCount() == 1, "the last fish replaces the pile");
        // Minecraft's screen is shared client state, so it is closed here and the next test does
        // not start with it open.
        Minecraft.getInstance().screen.onClose();
    }

    @Test
    void portraitBubblesRiseAndPopWhenClicked() {
        // A fixed theme and fixed number make the bubbles come out the same on every run.
        PortraitBubbles bubbles = new PortraitBubbles(PortraitTheme.values()[0], 3L);
        // Time must pass before a bubble exists; on an empty set, iterator().next() would throw
        // NoSuchElementException.
        bubbles.tick(3.0F);
        PortraitBubbles.Bubble first = bubbles.bubbles().iterator().next();
        // A click at the bubble's own drawn position must hit it: click returns true and the
        // bubble is left marked as popping.
        assertTrue(bubbles.click(first.drawX(), first.drawY()));
        assertTrue(first.popping);
    }

    /** A plain page holding its buttons, as the encyclopedia's pages would. */
    private static final class Page extends UIContainer<Page> {
        /**
         * 100 by 60 leaves room for the 20-high buttons at y 0 and y 30 (30 + 20 = 50).
         */
        Page() {
            size.set(100, 60);
        }

        @Override
        protected Page self() {
            return this;
        }

        @Override
        protected void onUpdate(float deltaTime) {
        }

        @Override
        protected void renderSelf(IRenderContext context) {
        }
    }

    @Test
    void theKeyboardFocusesAndPressesAPageButton() {
        List<String> pressed = new ArrayList<>();
        Page page = new Page()
                .addChild(new PageButton(60, 20, "Back", () -> pressed.add("back")))
                .addChild(new PageButton(60, 20, "Claim", () -> pressed.add("claim")).setPosition(new Vector2f(0, 30)));
        UIScreen ui = new UIScreen();
        ui.resize(427, 240);
        ui.setRoot(page);
        UiKeyboardNav nav = new UiKeyboardNav(null);
        // The first Tab focuses Back and the second moves on to Claim; stopCount of 2 shows both
        // buttons became stops.
        nav.keyPressed(new KeyEvent(GLFW.GLFW_KEY_TAB, 0, 0), ui, page);
        nav.keyPressed(new KeyEvent(GLFW.GLFW_KEY_TAB, 0, 0), ui, page);
        assertEquals(2, nav.stopCount());
        assertEquals("Claim", nav.focusedDescription());
        // Enter presses only the focused button, so the list holds "claim" and never "back".
        nav.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0), ui, page);
        assertEquals(List.of("claim"), pressed);
    }
}
