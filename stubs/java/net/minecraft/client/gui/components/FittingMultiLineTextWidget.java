// Stand-in for Minecraft's FittingMultiLineTextWidget: a block of wrapped text in a box, scrolled when it does not fit.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public class FittingMultiLineTextWidget extends AbstractWidget {
    private static final int LINE_HEIGHT = 9;
    private static final int PADDING = 4;

    private final Font font;
    private int scroll;

    public FittingMultiLineTextWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        this.font = font;
    }

    private List<FormattedCharSequence> lines() {
        return font.split(getMessage(), width - PADDING * 2);
    }

    private void scrollBy(double pixels) {
        int max = Math.max(0, lines().size() * LINE_HEIGHT - (height - PADDING * 2));
        scroll = (int) Math.max(0, Math.min(max, scroll + pixels));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scrollBy(-scrollY * LINE_HEIGHT * 2);
        return true;
    }

    /** Up and Down scroll by a line. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_UP || event.key() == GLFW.GLFW_KEY_DOWN) {
            scrollBy(event.key() == GLFW.GLFW_KEY_UP ? -LINE_HEIGHT : LINE_HEIGHT);
            return true;
        }
        return false;
    }

    /** Draws the lines that lie inside the box at the current scroll. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        List<FormattedCharSequence> lines = lines();
        for (int i = 0; i < lines.size(); i++) {
            int lineY = getY() + PADDING + i * LINE_HEIGHT - scroll;
            // Lines only partly inside the box are skipped whole here; Minecraft clips the area to
            // the box, showing their visible part, and draws a scrollbar.
            if (lineY >= getY() && lineY + LINE_HEIGHT <= getY() + height) {
                graphics.text(font, lines.get(i), getX() + PADDING, lineY, 0xFFFFFFFF);
            }
        }
    }
}
