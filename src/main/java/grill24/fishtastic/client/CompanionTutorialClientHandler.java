/*
 * Holds the client's view of the companion tutorial. The sync packet handler sets the current step
 * and clears the pending-reply flag, and advance sends one dismiss request and then waits for that
 * reply. The tutorial counts as active only when its step has an overlay and the main tutorial's
 * step has none. The rendering and book-highlighting hooks do nothing.
 */
package grill24.fishtastic.client;

import grill24.fishtastic.network.CompanionTutorialSyncPacket;
import grill24.fishtastic.network.TutorialActionPacket;
import grill24.fishtastic.tutorial.CompanionTutorialStep;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Client state of the companion tutorial, kept in sync by
 * {@link CompanionTutorialSyncPacket}; its rendering hooks draw nothing.
 */
public final class CompanionTutorialClientHandler {
    private CompanionTutorialClientHandler() {
    }

    /**
     * Starts as COMPLETE so nothing shows before the server syncs a step, and reset restores this
     * value.
     */
    private static CompanionTutorialStep currentStep = CompanionTutorialStep.COMPLETE;
    private static boolean awaitingReply;

    public static final CompanionTutorialSyncPacket.ClientHandler PACKET_HANDLER = packet -> {
        currentStep = packet.step();
        // Any sync counts as the reply, which lets advance send again.
        awaitingReply = false;
    };

    public static CompanionTutorialStep currentStep() {
        return currentStep;
    }

    public static boolean isActive() {
        // The main tutorial's overlay takes precedence, so this one stays inactive while that one
        // shows.
        return currentStep.hasOverlay() && !TutorialClientHandler.getCurrentStep().hasOverlay();
    }

    public static boolean awaitingReply() {
        return awaitingReply;
    }

    public static Component title() {
        return Component.translatable("tutorial.fishtastic.companion.equip.title");
    }

    public static Component body() {
        return Component.translatable("tutorial.fishtastic.companion.equip.body");
    }

    /** Asks the server to dismiss the tutorial when skipping while it is active. */
    public static void advance(boolean skip) {
        // Only a skip while active sends anything, and awaitingReply blocks repeat sends until the
        // next sync arrives.
        if (!skip || awaitingReply || !isActive()) {
            return;
        }
        awaitingReply = true;
        TutorialHelpScreen.send(TutorialActionPacket.Action.DISMISS_COMPANIONS);
    }

    public static boolean shouldHighlightBook(ItemStack stack) {
        return false;
    }

    public static void renderHud(GuiGraphicsExtractor graphics, float partialTick) {
    }

    public static void render(GuiGraphicsExtractor graphics, float partialTick) {
    }

    public static void reset() {
        currentStep = CompanionTutorialStep.COMPLETE;
        awaitingReply = false;
    }
}
