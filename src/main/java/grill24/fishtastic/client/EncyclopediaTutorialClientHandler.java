/*
 * Holds the tutorial step the server last sent. The packet handler replaces it, render draws that
 * step's hint only while the step has an overlay, and reset puts COMPLETE back.
 */
package grill24.fishtastic.client;

import grill24.fishtastic.network.EncyclopediaTutorialSyncPacket;
import grill24.fishtastic.tutorial.EncyclopediaTutorialStep;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Client state of the encyclopedia tutorial, kept in sync by {@link EncyclopediaTutorialSyncPacket}. */
public final class EncyclopediaTutorialClientHandler {
    /**
     * Starts at the same value that reset restores, so a fresh client and a reset client behave
     * alike.
     */
    private static EncyclopediaTutorialStep currentStep = EncyclopediaTutorialStep.COMPLETE;

    public static final EncyclopediaTutorialSyncPacket.ClientHandler PACKET_HANDLER = packet -> currentStep = packet.step();

    private EncyclopediaTutorialClientHandler() {
    }

    /** The step's hint, while it shows. */
    public static void render(GuiGraphicsExtractor graphics, float partialTick) {
        if (currentStep.hasOverlay()) {
            // Drawing is handed to the shared tutorial drawer, with this step and a fixed 34.
            TutorialClientHandler.drawStepHint(graphics, currentStep, 34);
        }
    }

    public static void reset() {
        currentStep = EncyclopediaTutorialStep.COMPLETE;
    }
}
