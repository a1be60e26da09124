package grill24.fishtastic.client.encyclopedia.portrait;

import grill24.fishtastic.client.FishtasticClientConfig;

import io.github.currenj.gelatinui.gui.IRenderContext;
import io.github.currenj.gelatinui.gui.UIElement;
import io.github.currenj.gelatinui.gui.UIEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;

import org.joml.Vector2f;

/**
 * The portrait's front layer: the front bubbles of the shared {@link PortraitBubbles} model plus
 * the border. Clicks are consumed here and passed to the model; a popped bubble plays a sound.
 */
public final class PortraitFrontLayer extends UIElement<PortraitFrontLayer> {

    private static final int FRAME = 0x78000000; // translucent black frame

    private final PortraitBubbles model;

    PortraitFrontLayer(PortraitBubbles model) {
        this.model = model;
        // Must match the width and height used for the frame and for the renderer's 154x64
        // scissor.
        size.set(156f, 66f);
    }

    @Override
    protected void onUpdate(float dt) {}

    @Override
    protected void renderSelf(IRenderContext context) {
        PortraitRenderer.drawBubbles(context, model, true);
        int w = 156, h = 66;
        context.fill(0, 0, w, 1, FRAME);
        context.fill(0, h - 1, w, h, FRAME);
        context.fill(0, 1, 1, h - 1, FRAME);
        context.fill(w - 1, 1, w, h - 1, FRAME);
    }

    @Override
    protected boolean onEvent(UIEvent event) {
        if (event.getType() == UIEvent.Type.CLICK) {
            Vector2f origin = getGlobalPosition();
            float scale = getGlobalScale();
            // The click is converted to unscaled local pixels so it matches the bubble coordinates
            // the model draws with.
            float px = (event.getMouseX() - origin.x) / scale;
            float py = (event.getMouseY() - origin.y) / scale;
            // The pause state is refreshed on every click, so a changed config setting applies at
            // the next click.
            model.setPaused(!FishtasticClientConfig.isEncyclopediaPortraitAnimations()); // paused unless animations are enabled
            if (model.click(px, py)) playPop(model.theme().isLava());
            // The click is consumed even when no bubble is hit, so it does not reach elements
            // beneath.
            return true; // consume the click
        }
        return super.onEvent(event);
    }

    /** Plays a bubble pop, or a lava pop for lava themes, at a random pitch; silent without a sound manager. */
    private static void playPop(boolean lava) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getSoundManager() == null) return;
        RandomSource rnd = RandomSource.create();
        if (lava) {
            // Lava pops are pitched 0.8 to 1.1; bubble pops 0.9 to 1.3 and a little louder.
            float pitch = 0.8f + rnd.nextFloat() * 0.3f;
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.LAVA_POP, pitch, 0.2f));
        } else {
            float pitch = 0.9f + rnd.nextFloat() * 0.4f;
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BUBBLE_POP, pitch, 0.35f));
        }
    }

    @Override
    protected PortraitFrontLayer self() {
        return this;
    }
}
