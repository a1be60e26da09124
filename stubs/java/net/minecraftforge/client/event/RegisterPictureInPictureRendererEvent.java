// Stand-in for Forge's RegisterPictureInPictureRendererEvent: collects the GUI picture-in-picture renderers of mods.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RegisterPictureInPictureRendererEvent {
    public static final EventBus<RegisterPictureInPictureRendererEvent> BUS =
            EventBus.create(RegisterPictureInPictureRendererEvent.class);

    private final MultiBufferSource.BufferSource bufferSource;
    private final List<PictureInPictureRenderer<?>> renderers = new ArrayList<>();

    public RegisterPictureInPictureRendererEvent(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public MultiBufferSource.BufferSource getBufferSource() {
        return bufferSource;
    }

    public void register(PictureInPictureRenderer<?> renderer) {
        renderers.add(renderer);
    }

    public List<PictureInPictureRenderer<?>> getRenderers() {
        return Collections.unmodifiableList(renderers);
    }
}
