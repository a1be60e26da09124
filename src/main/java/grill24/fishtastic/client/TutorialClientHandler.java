package grill24.fishtastic.client;

import grill24.fishtastic.network.TutorialSyncPacket;
import grill24.fishtastic.tutorial.TutorialStep;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Client state of the fishing tutorial, kept in sync by {@link TutorialSyncPacket}. */
public final class TutorialClientHandler {
    /**
     * Starts as COMPLETE, and reset() returns it there, until the server sends a step.
     */
    private static TutorialStep currentStep = TutorialStep.COMPLETE;

    /**
     * Each sync replaces the step outright, whatever step was held before.
     */
    public static final TutorialSyncPacket.ClientHandler PACKET_HANDLER = packet -> currentStep = packet.step();

    private TutorialClientHandler() {
    }

    public static TutorialStep getCurrentStep() {
        return currentStep;
    }

    /** The step's hint, while it shows, above the hotbar. */
    public static void render(GuiGraphicsExtractor graphics, float partialTick) {
        if (currentStep.hasOverlay()) {
            drawStepHint(graphics, currentStep, 24);
        }
    }

    /** Draws a tutorial step's translated hint at the left edge, at height {@code y}. */
    static void drawStepHint(GuiGraphicsExtractor graphics, Enum<?> step, int y) {
        Minecraft mc = Minecraft.getInstance();
        // The key is "tutorial.fishtastic." plus the lower-cased enum name, for example STEP_ONE
        // becomes "tutorial.fishtastic.step_one". Locale.ROOT keeps the lower-casing the same
        // under every locale. The colour is opaque white.
        graphics.text(mc.font, Component.translatable("tutorial.fishtastic." + step.name().toLowerCase(Locale.ROOT)).getString(), 4, y, 0xFFFFFFFF);
    }

    /** Nothing of the fishing tutorial is drawn over screens. */
    public static void renderScreenOverlay(GuiGraphicsExtractor graphics, float partialTick) {
    }

    /** The fishing tutorial moves on with catches, which the server reports; nothing ticks on the client. */
    public static void tick() {
    }

    public static void reset() {
        currentStep = TutorialStep.COMPLETE;
    }
}
