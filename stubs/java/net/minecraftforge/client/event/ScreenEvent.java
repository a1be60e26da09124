// Stand-in for Forge's ScreenEvent: Render.Post is posted after the open screen has drawn, MouseButtonPressed.Pre before a click reaches it.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ScreenEvent {
    private ScreenEvent() {
    }

    public static final class Render {
        private Render() {
        }

        public static final class Post {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);

            private final Screen screen;
            private final GuiGraphicsExtractor guiGraphics;
            private final int mouseX;
            private final int mouseY;
            private final float partialTick;

            public Post(Screen screen, GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                this.screen = screen;
                this.guiGraphics = guiGraphics;
                this.mouseX = mouseX;
                this.mouseY = mouseY;
                this.partialTick = partialTick;
            }

            public Screen getScreen() {
                return screen;
            }

            public int getMouseX() {
                return mouseX;
            }

            public int getMouseY() {
                return mouseY;
            }

            public GuiGraphicsExtractor getGuiGraphics() {
                return guiGraphics;
            }

            public float getPartialTick() {
                return partialTick;
            }
        }
    }

    /** A mouse button pressed on a screen; a listener that cancels it keeps it from the screen. */
    public static final class MouseButtonPressed {
        private MouseButtonPressed() {
        }

        public static final class Pre {
            public static final EventBus<Pre> BUS = EventBus.create(Pre.class);

            private final Screen screen;
            private final double mouseX;
            private final double mouseY;
            private final int button;
            private boolean canceled;

            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                this.screen = screen;
                this.mouseX = mouseX;
                this.mouseY = mouseY;
                this.button = button;
            }

            public Screen getScreen() {
                return screen;
            }

            public double getMouseX() {
                return mouseX;
            }

            public double getMouseY() {
                return mouseY;
            }

            public int getButton() {
                return button;
            }

            /**
             * Only sets a flag: this stub's bus still calls every later listener, while Forge
             * stops dispatching to them once the event is canceled.
             */
            public void setCanceled(boolean canceled) {
                this.canceled = canceled;
            }

            public boolean isCanceled() {
                return canceled;
            }
        }
    }
}
