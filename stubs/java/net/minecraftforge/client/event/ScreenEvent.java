// Stand-in for Forge's ScreenEvent: Render.Post is posted after the open screen has drawn.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ScreenEvent {
    private ScreenEvent() {
    }

    public static final class Render {
        private Render() {
        }

        public static final class Post {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);

            private final GuiGraphicsExtractor guiGraphics;
            private final float partialTick;

            public Post(GuiGraphicsExtractor guiGraphics, float partialTick) {
                this.guiGraphics = guiGraphics;
                this.partialTick = partialTick;
            }

            public GuiGraphicsExtractor getGuiGraphics() {
                return guiGraphics;
            }

            public float getPartialTick() {
                return partialTick;
            }
        }
    }
}
