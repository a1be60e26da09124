// Stand-in for Gelatin UI's GelatinUIScreen: a container screen whose content is a Gelatin UI tree (uiScreen).
package io.github.currenj.gelatinui;

import io.github.currenj.gelatinui.gui.UIScreen;
import io.github.currenj.gelatinui.gui.minecraft.MinecraftRenderContext;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class GelatinUIScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {
    protected final UIScreen uiScreen = new UIScreen();
    private long lastFrame;

    protected GelatinUIScreen(M menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** Builds the UI tree (sets uiScreen's root); runs on every init, i.e. on opening and on resize. */
    protected abstract void buildUI();

    @Override
    protected void init() {
        super.init();
        uiScreen.resize(width, height);
        buildUI();
    }

    /** Drawn under the UI tree. */
    protected void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** The content, the UI tree (updated by the time since the last frame), then any vanilla widgets. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        long now = Util.getMillis();
        float deltaTime = lastFrame == 0 ? 0 : (now - lastFrame) / 1000.0F;
        lastFrame = now;
        extractContent(graphics, mouseX, mouseY, partialTick);
        uiScreen.update(deltaTime);
        uiScreen.render(new MinecraftRenderContext(graphics, font));
        for (AbstractWidget widget : children()) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        uiScreen.onMouseMove((float) mouseX, (float) mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return uiScreen.onMouseClick((float) event.x(), (float) event.y(), event.button())
                || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return uiScreen.onMouseRelease((float) event.x(), (float) event.y(), event.button()) || super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return uiScreen.onMouseDrag((float) event.x(), (float) event.y(), event.button())
                || super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return uiScreen.onMouseScroll((float) mouseX, (float) mouseY, (float) scrollY)
                || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return uiScreen.onKeyPress(event.key(), event.modifiers()) || super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return uiScreen.onCharTyped(event.codepoint(), event.modifiers()) || super.charTyped(event);
    }
}
