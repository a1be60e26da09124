// Stand-in for Forge's ForgeLayeredDraw: the HUD layers, by id, drawn in the order they were added.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class ForgeLayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }

    private final Map<Identifier, Layer> layers = new LinkedHashMap<>();

    public ForgeLayeredDraw add(Identifier id, Layer layer) {
        layers.put(id, layer);
        return this;
    }

    /** Draws every layer in order. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers.values()) layer.render(graphics, deltaTracker);
    }
}
