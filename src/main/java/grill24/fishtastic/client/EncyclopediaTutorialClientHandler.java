package grill24.fishtastic.client;

import grill24.fishtastic.network.EncyclopediaTutorialSyncPacket;
import grill24.fishtastic.tutorial.EncyclopediaTutorialStep;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Client state of the encyclopedia tutorial, kept in sync by {@link EncyclopediaTutorialSyncPacket}. */
public final class EncyclopediaTutorialClientHandler {
    private static EncyclopediaTutorialStep currentStep = EncyclopediaTutorialStep.COMPLETE;

    public static final EncyclopediaTutorialSyncPacket.ClientHandler PACKET_HANDLER = packet -> currentStep = packet.step();

    private EncyclopediaTutorialClientHandler() {
    }

    /** The step's hint, while it shows. */
    public static void render(GuiGraphicsExtractor graphics, float partialTick) {
        if (currentStep.hasOverlay()) {
            Minecraft mc = Minecraft.getInstance();
            graphics.text(mc.font, Component.translatable("tutorial.fishtastic." + currentStep.name().toLowerCase(Locale.ROOT)).getString(), 4, 34, 0xFFFFFFFF);
        }
    }

    public static void reset() {
        currentStep = EncyclopediaTutorialStep.COMPLETE;
    }
}
