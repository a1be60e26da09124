// Stand-in for Minecraft's LevelEventHandler: the client's sounds and particles for level events (jukebox start and stop, ...); here it plays none.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public class LevelEventHandler {
    private final ClientLevel level;

    public LevelEventHandler(ClientLevel level) {
        this.level = level;
    }

    /** A level event of this type at this position, with its data (for a jukebox start, the song's raw id). */
    public void levelEvent(int type, BlockPos pos, int data) {
    }
}
