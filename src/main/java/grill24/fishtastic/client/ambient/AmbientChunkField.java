package grill24.fishtastic.client.ambient;

import grill24.fishtastic.ecology.AmbientFluid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/**
 * Client-side cache of the ambient fluid in each loaded chunk, column by
 * column: one chunk scanned per refresh, each re-scanned at most every
 * {@value #RESCAN_TICKS} ticks.
 */
public final class AmbientChunkField
{
    /** Only a column's top this many fluid cells are counted. */
    public static final int DEPTH = 4;

    public static final int RESCAN_TICKS = 100;
    public static final int UNLOADED_RETRY_TICKS = 20;

    /** One scanned chunk: per-column top fluid height plus how many cells count for each column. */
    public record Scan(int chunkX, int chunkZ, long scannedTick, int[] columns, int[] topY, int[] cells, int usableCells)
    {
        /** Index = localX | (localZ << 4); only columns that contain this fluid appear. */
        public int columnCount()
        {
            return columns.length;
        }

        public int blockX(final int i)
        {
            // Low four bits of the column index are localX.
            return (chunkX << 4) + (columns[i] & 15);
        }

        public int blockZ(final int i)
        {
            // High four bits of the column index are localZ.
            return (chunkZ << 4) + (columns[i] >> 4);
        }
    }

    private final Map<Long, Scan> scans = new HashMap<>();
    // Chunks that were not loaded when last tried; retried after UNLOADED_RETRY_TICKS.
    private record Miss(int chunkX, int chunkZ, long tick) {}
    private final Map<Long, Miss> unloadedAt = new HashMap<>();
    private AmbientFluid fluid = AmbientFluid.WATER;
    private long scanned;

    public void reset(final AmbientFluid fluid)
    {
        scans.clear();
        unloadedAt.clear();
        this.fluid = fluid;
    }

    public long scansDone()
    {
        return scanned;
    }

    public List<Scan> all()
    {
        return new ArrayList<>(scans.values());
    }

    public Scan get(final int chunkX, final int chunkZ)
    {
        return scans.get(ChunkPos.pack(chunkX, chunkZ));
    }

    /**
     * At most one chunk scanned per call, preferring a chunk that has never been
     * scanned or missed before over the stalest previously-known one. Previously
     * scanned chunks are rescanned once they age past {@value #RESCAN_TICKS} ticks.
     */
    public void refresh(final ClientLevel level, final int centerChunkX, final int centerChunkZ, final int radiusChunks, final long tick)
    {
        // Scans are kept one chunk beyond the radius, so stepping back across a border does not
        // force a rescan. Misses are pruned at the radius itself.
        scans.values().removeIf(s -> Math.abs(s.chunkX() - centerChunkX) > radiusChunks + 1
            || Math.abs(s.chunkZ() - centerChunkZ) > radiusChunks + 1);
        unloadedAt.values().removeIf(m -> Math.abs(m.chunkX() - centerChunkX) > radiusChunks
            || Math.abs(m.chunkZ() - centerChunkZ) > radiusChunks);

        int bestX = 0, bestZ = 0;
        // A value of -1 means no chunk is due; anything selected will be at least 0.
        long bestAge = -1; // Long.MAX_VALUE = never scanned/unloaded before (top priority)
        for (int dx = -radiusChunks; dx <= radiusChunks; dx++)
        {
            for (int dz = -radiusChunks; dz <= radiusChunks; dz++)
            {
                final int cx = centerChunkX + dx, cz = centerChunkZ + dz;
                final long key = ChunkPos.pack(cx, cz);

                final Scan existing = scans.get(key);
                final long age;
                if (existing != null)
                {
                    age = tick - existing.scannedTick();
                    // A fresh scan is skipped; it becomes eligible only at RESCAN_TICKS of age.
                    if (age < RESCAN_TICKS) continue;
                }
                else
                {
                    final Miss missed = unloadedAt.get(key);
                    if (missed != null && tick - missed.tick() < UNLOADED_RETRY_TICKS) continue;
                    // A chunk that was never tried beats any aged chunk. A retried miss competes
                    // by the time since it missed.
                    age = missed == null ? Long.MAX_VALUE : tick - missed.tick();
                }

                if (age > bestAge) { bestAge = age; bestX = cx; bestZ = cz; }
            }
        }

        if (bestAge < 0) return;
        final long bestKey = ChunkPos.pack(bestX, bestZ);
        final Scan scan = scan(level, bestX, bestZ, tick);
        if (scan == null)
        {
            // An unloaded chunk drops its old scan, so stale columns are not used.
            scans.remove(bestKey);
            unloadedAt.put(bestKey, new Miss(bestX, bestZ, tick));
        }
        else
        {
            scans.put(bestKey, scan);
            unloadedAt.remove(bestKey);
        }
        // Counts every attempt, including misses.
        scanned++;
    }

    private Scan scan(final ClientLevel level, final int cx, final int cz, final long tick)
    {
        // Never force-load: an unloaded chunk yields no scan.
        final ChunkAccess access = level.getChunk(cx, cz, ChunkStatus.FULL, false);
        if (!(access instanceof final LevelChunk chunk))
            return null;

        final TagKey<Fluid> tag = this.fluid == AmbientFluid.LAVA ? FluidTags.LAVA : FluidTags.WATER;
        final int[] top = new int[256];
        final int[] count = new int[256];
        Arrays.fill(top, Integer.MIN_VALUE);
        final LevelChunkSection[] sections = chunk.getSections();
        final int minSection = chunk.getMinSectionY();
        // Walk top down, so the first matching cell found in a column is its top.
        for (int si = sections.length - 1; si >= 0; si--)
        {
            final LevelChunkSection section = sections[si];
            if (section == null || !section.hasFluid()) continue;
            // Section index plus the minimum section gives the section's Y, and shifting by 4
            // gives its first block Y.
            final int baseY = (minSection + si) << 4;
            for (int ly = 15; ly >= 0; ly--)
                for (int lz = 0; lz < 16; lz++)
                    for (int lx = 0; lx < 16; lx++)
                    {
                        final FluidState state = section.getFluidState(lx, ly, lz);
                        if (state.isEmpty() || !state.is(tag)) continue;
                        // Same layout as lx | (lz << 4), which blockX and blockZ rely on.
                        final int index = lz * 16 + lx;
                        final int y = baseY + ly;
                        if (top[index] == Integer.MIN_VALUE) { top[index] = y; count[index] = 1; }
                        else if (y > top[index] - DEPTH) count[index]++;
                    }
        }

        // Compact to just the columns that have this fluid.
        int columns = 0;
        for (int i = 0; i < 256; i++) if (top[i] != Integer.MIN_VALUE) columns++;
        final int[] index = new int[columns];
        final int[] topY = new int[columns];
        final int[] cells = new int[columns];
        int n = 0, usable = 0;
        for (int i = 0; i < 256; i++)
        {
            if (top[i] == Integer.MIN_VALUE) continue;
            index[n] = i; topY[n] = top[i]; cells[n] = count[i]; usable += count[i]; n++;
        }
        return new Scan(cx, cz, tick, index, topY, cells, usable);
    }
}
