// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level; a view over the level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos, LevelChunkSection[] sections) {
        super(pos, sections, level.getMinSectionY());
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
