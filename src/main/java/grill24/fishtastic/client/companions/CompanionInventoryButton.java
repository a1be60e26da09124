package grill24.fishtastic.client.companions;

import grill24.fishtastic.client.FishtasticClientConfig;
import grill24.fishtastic.client.FishtasticKeyBinds;
import grill24.fishtastic.client.QuestClientCache;
import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.companion.CompanionStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Entry point to the companions screen from the player inventory: a small tab
 * above the survival inventory, and a framed heart button in the creative
 * inventory tab. While no companion is unlocked the heart is greyed with a lock,
 * but the button still opens the screen.
 */
public final class CompanionInventoryButton {
    private CompanionInventoryButton() {}

    // Survival tab geometry, relative to the screen's left/top.
    private static final int TAB_W = 22, TAB_H = 17;
    /**
     * The negative offset puts the tab above the inventory's top edge, 14 pixels up.
     */
    private static final int TAB_DX = 150, TAB_DY = -14;
    // Creative button geometry.
    private static final int BTN = 18;
    /**
     * The button sits at the same x offset as the survival tab, but below the top edge inside the
     * creative panel.
     */
    private static final int BTN_DX = 150, BTN_DY = 19;

    // Palette — dark shell, gold edges on hover.
    private static final int SHELL = 0xFF201A24;
    private static final int HOT = 0xFF2E2430;
    private static final int EDGE = 0xFF72505B;
    private static final int GOLD = 0xFFFFAA00;
    private static final int PINK = 0xFFF27A9A;
    private static final int LOCKED = 0xFF6E5E66;
    private static final int MUTED = 0xFFC9B8BE;
    private static final int PANEL = 0xFFC6C6C6;

    // The companions screen's glyphs, reused.
    private static final String[] HEART = CompanionsScreen.HEART;
    private static final String[] LOCK = CompanionsScreen.LOCK;

    private record Rect(int x, int y, int w, int h, boolean creative) {
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /** Null when the screen isn't a recognized inventory host or the client option is off. */
    private static Rect rect(Screen screen, int leftPos, int topPos) {
        // Checked first, so turning the option off hides the tab and blocks clicks on it in both
        // screens.
        if (!FishtasticClientConfig.showInventoryTab()) return null;
        if (screen instanceof InventoryScreen) {
            return new Rect(leftPos + TAB_DX, topPos + TAB_DY, TAB_W, TAB_H, false);
        }
        // In the creative screen the button exists only while its inventory tab is open, not on
        // item tabs.
        if (screen instanceof CreativeModeInventoryScreen creative && creative.isInventoryOpen()) {
            return new Rect(leftPos + BTN_DX, topPos + BTN_DY, BTN, BTN, true);
        }
        return null;
    }

    /** Any unlocked companion counts as unlocked. */
    private static boolean unlocked() {
        return !QuestClientCache.getUnlockedCompanions().isEmpty();
    }

    public static void render(Screen screen, GuiGraphicsExtractor g, int leftPos, int topPos, int mouseX, int mouseY) {
        Rect r = rect(screen, leftPos, topPos);
        if (r == null) return;
        boolean hot = r.contains(mouseX, mouseY);
        boolean open = unlocked();
        if (r.creative()) {
            g.fill(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), hot ? HOT : SHELL);
            g.outline(r.x(), r.y(), r.w(), r.h(), hot ? GOLD : EDGE);
        } else {
            g.fill(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), hot ? HOT : SHELL);
            // Top and side edges turn gold on hover; the bottom strip blends into the inventory panel.
            g.fill(r.x(), r.y(), r.x() + r.w(), r.y() + 1, hot ? GOLD : EDGE);
            g.fill(r.x(), r.y(), r.x() + 1, r.y() + r.h(), hot ? GOLD : EDGE);
            g.fill(r.x() + r.w() - 1, r.y(), r.x() + r.w(), r.y() + r.h(), hot ? GOLD : EDGE);
            // The last 3 rows are repainted in the panel grey so the tab appears joined to the
            // inventory below.
            g.fill(r.x() + 1, r.y() + r.h() - 3, r.x() + r.w() - 1, r.y() + r.h(), PANEL);
        }
        // Heart centered; shifted left when locked to make room for the lock glyph.
        int hx = r.x() + (r.w() - 7) / 2 - (open ? 0 : 2);
        // The creative button is taller than the tab, so the heart sits lower there to stay
        // centred.
        int hy = r.y() + (r.creative() ? 6 : 4);
        icon(g, HEART, hx, hy, open ? PINK : LOCKED);
        // The lock is drawn after the heart so it overlaps the heart's lower right corner.
        if (!open) icon(g, LOCK, hx + 6, hy + 4, MUTED);
        if (hot) g.setTooltipForNextFrame(Minecraft.getInstance().font, tooltip(), Optional.empty(), mouseX, mouseY);
    }

    public static boolean click(Screen screen, int leftPos, int topPos, double mouseX, double mouseY, int button) {
        Rect r = rect(screen, leftPos, topPos);
        // Only a left click inside the rectangle is taken; any other click returns false.
        if (r == null || button != 0 || !r.contains(mouseX, mouseY)) return false;
        Minecraft mc = Minecraft.getInstance();
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        // Opens even while locked.
        CompanionsScreen.open(ItemStack.EMPTY, false);
        return true;
    }

    private static List<Component> tooltip() {
        Minecraft mc = Minecraft.getInstance();
        List<Component> lines = new ArrayList<>();
        // The keybind may not be registered yet; the label then falls back to "B".
        String key = FishtasticKeyBinds.bondCompanion == null
                ? "B" : FishtasticKeyBinds.bondCompanion.getTranslatedKeyMessage().getString();
        lines.add(CompanionsScreen.tr("tab.title", key));
        if (unlocked()) {
            // Count of the three companion slots that hold a fish.
            int equipped = 0;
            // With no player present the tooltip reports 0 of 3 equipped.
            if (mc.player != null) {
                for (int i = 0; i < CompanionParty.SIZE; i++) {
                    if (!CompanionStorage.get(mc.player, i).isEmpty()) equipped++;
                }
            }
            lines.add(CompanionsScreen.tr("count.equipped", equipped, CompanionParty.SIZE).withColor(MUTED));
        } else {
            lines.add(CompanionsScreen.tr("tab.locked").withColor(MUTED));
        }
        return lines;
    }

    private static void icon(GuiGraphicsExtractor g, String[] rows, int x, int y, int c) {
        // Each '#' in a row fills one pixel in colour c; any other character is left clear.
        for (int j = 0; j < rows.length; j++)
            for (int i = 0; i < rows[j].length(); i++)
                if (rows[j].charAt(i) == '#')
                    g.fill(x + i, y + j, x + i + 1, y + j + 1, c);
    }
}
