package grill24.fishtastic.client;

import com.mojang.blaze3d.platform.InputConstants;

import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.client.companions.CompanionsScreen;
import grill24.fishtastic.companion.CompanionStorage;
import grill24.fishtastic.network.EquipCompanionPacket;
import grill24.fishtastic.network.FishtasticTransport;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Holding the "Bond companion" key over an eligible fish in the player's inventory for
 * {@link #HOLD_MS} bonds a copy of it as a companion, or opens the companions screen when
 * the party is full. The hint text reads off the same state.
 */
public final class CompanionBondInput {
    private CompanionBondInput() {
    }

    private static Object screen;
    private static boolean wasDown;
    private static boolean spent;
    private static Slot target;
    private static ItemStack fish = ItemStack.EMPTY;
    private static long started;
    /**
     * Hold time in milliseconds; the hint bar fills six cells over this span, about one every 133
     * ms.
     */
    private static final long HOLD_MS = 800L;

    public static boolean eligible(ItemStack stack) {
        return stack.is(FishtasticItemTags.FISH)
                && QuestClientCache.isBondUnlocked(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /**
     * Reads the raw key or mouse button state directly, so the hold is seen even while a container
     * screen has focus.
     */
    private static boolean down(Minecraft mc) {
        if (FishtasticKeyBinds.bondCompanion == null) {
            return false; // bindings not registered yet
        }
        InputConstants.Key key = InputConstants.getKey(FishtasticKeyBinds.bondCompanion.saveString());
        // A negative key value means no key is bound, so the hold can never start.
        if (key.getValue() < 0) {
            return false; // unbound
        }
        return key.getType() == InputConstants.Type.MOUSE
                ? GLFW.glfwGetMouseButton(mc.getWindow().handle(), key.getValue()) == GLFW.GLFW_PRESS
                : key.getType() == InputConstants.Type.KEYSYM
                && InputConstants.isKeyDown(mc.getWindow(), key.getValue());
    }

    /**
     * Starts a hold on the hovered fish (copied, not picked up), fires the bond once the
     * hold is long enough, and cancels when the cursor, hovered slot or fish changes.
     *
     * @param cursorEmpty whether the cursor carries no stack; a hold only starts and
     *                    continues with an empty cursor
     */
    public static void tick(Object currentScreen, Slot hovered, boolean cursorEmpty) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        if (hovered != null && !(hovered.container instanceof Inventory)) {
            hovered = null; // only the player's own fish can bond
        }
        boolean pressed = down(mc);
        // Opening or switching screens resets the hold; a key already down counts as spent until
        // released.
        if (screen != currentScreen) {
            screen = currentScreen;
            wasDown = pressed; // a key already held when the screen opens never charges
            spent = pressed;
            target = null;
        }
        // Releasing the key clears the hold and the spent flag, so the next press can start a new
        // hold.
        if (!pressed) {
            target = null;
            fish = ItemStack.EMPTY;
            spent = false;
        } else if (!wasDown && !spent && cursorEmpty && hovered != null && eligible(hovered.getItem())) {
            target = hovered;
            // A single copy is bonded; the stack in the slot is never picked up or changed.
            fish = hovered.getItem().copyWithCount(1);
            started = System.currentTimeMillis();
        } else if (target != null && (!cursorEmpty || hovered != target
                || !ItemStack.isSameItemSameComponents(fish, target.getItem()) || !eligible(target.getItem()))) {
            target = null;
            spent = true; // cancelled until the key is released
        }
        // Fires at most once per press: target is cleared and spent set, so further ticks do
        // nothing until release.
        if (target != null && System.currentTimeMillis() - started >= HOLD_MS) {
            // A full party opens the companions screen instead of bonding directly.
            if (CompanionStorage.party(mc.player).firstEmpty() < 0) {
                CompanionsScreen.open(fish, true);
            } else {
                FishtasticTransport.sendToServer(new EquipCompanionPacket(fish));
            }
            target = null;
            spent = true;
        }
        wasDown = pressed;
    }

    public static Component hint(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        String key = FishtasticKeyBinds.bondCompanion.getTranslatedKeyMessage().getString();
        // The progress bar shows only on stacks matching the held fish by item and components.
        if (target != null && ItemStack.isSameItemSameComponents(stack, fish)) {
            // Elapsed time scaled to six cells and capped; 400 ms of 800 gives three filled and
            // three empty cells.
            int cells = Math.min(6, (int) ((System.currentTimeMillis() - started) * 6L / HOLD_MS));
            return Component.translatable("screen.fishtastic.companion.holding",
                    key, "■".repeat(cells) + "□".repeat(6 - cells));
        }
        boolean full = mc.player != null
                && CompanionStorage.party(mc.player).firstEmpty() < 0;
        return Component.translatable(full
                ? "screen.fishtastic.companion.hold_manage" : "screen.fishtastic.companion.hold", key);
    }
}
