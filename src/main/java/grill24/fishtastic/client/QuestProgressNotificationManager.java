/*
 * Gives one shared instance whose `install`, `tick` and `render` hooks stand for quest progress
 * notifications on the HUD. Every hook body is empty, so calling them draws nothing and changes no
 * state.
 */
package grill24.fishtastic.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Shows quest progress notifications on the HUD. */
public final class QuestProgressNotificationManager {
    /**
     * Created eagerly, and the only instance, since the constructor is private.
     */
    private static final QuestProgressNotificationManager INSTANCE = new QuestProgressNotificationManager();

    private QuestProgressNotificationManager() {
    }

    public static QuestProgressNotificationManager getInstance() {
        return INSTANCE;
    }

    public void install() {
    }

    public void tick() {
    }

    public void render(GuiGraphicsExtractor graphics, float partialTick) {
    }
}
