// Stand-in for Minecraft's GuiGraphicsExtractor: what a screen or HUD draws in one frame; only the text drawn is kept.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import io.github.currenj.gelatinui.extension.IGuiGraphicsExtension;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor implements IGuiGraphicsExtension {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> drawnText = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    /** A one-pixel frame inside the rectangle. */
    public void outline(int x, int y, int width, int height, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
    }

    /** A region of {@code regionWidth} x {@code regionHeight} texels drawn stretched to width x height. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    /** The stack's count and durability bar over its item. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        drawnText.add(text + " @" + (int) at.x + "," + (int) at.y);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.text(), x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    /** Text centred on {@code centerX}. */
    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    /** A tooltip drawn at the end of the frame; its lines count as drawn text. */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setTooltipForNextFrame(font, List.of(text), Optional.empty(), x, y);
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        setTooltipForNextFrame(font, lines, image, x, y, null);
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y,
            @Nullable Identifier style) {
        // Each line is recorded at once at the same x,y here; Minecraft draws the tooltip after
        // the frame, offset from the mouse, each line below the last.
        lines.forEach(line -> text(font, line, x, y, -1));
    }

    /** A picture-in-picture (a model drawn into its own texture) placed on the GUI; nothing is drawn here. */
    @Override
    public void gelatinui$submitPictureInPicture(PictureInPictureRenderState state) {
    }

    /** Every string drawn so far, in order, each with "@x,y": where it starts on the screen. */
    public List<String> drawnText() {
        return drawnText;
    }
}
