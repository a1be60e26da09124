// Stand-in for Minecraft's ChunkAccess: a 16x16 column of a level, in sections of 16 blocks high.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final int minSectionY;

    protected ChunkAccess(ChunkPos pos, LevelChunkSection[] sections, int minSectionY) {
        this.pos = pos;
        this.sections = sections;
        this.minSectionY = minSectionY;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** Sections from the bottom of the level up. */
    public LevelChunkSection[] getSections() {
        return sections;
    }

    public int getMinSectionY() {
        return minSectionY;
    }
}
