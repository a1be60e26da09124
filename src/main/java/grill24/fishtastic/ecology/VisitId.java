package grill24.fishtastic.ecology;

/**
 * Identity of one visit window: a chunk at a window index, in a dimension. Equal ids denote the
 * same visit.
 */
public record VisitId(String dimension, int chunkX, int chunkZ, long window) {

    /** The visit window for {@code (chunkX, chunkZ)} at {@code gameTime}. */
    public static VisitId at(
            String dimension,
            long seed,
            int chunkX,
            int chunkZ,
            long gameTime,
            VisitWindows.Params params
    ) {
        return new VisitId(dimension, chunkX, chunkZ, VisitWindows.windowIndex(seed, chunkX, chunkZ, gameTime, params));
    }

    public long start(long seed, VisitWindows.Params params) {
        return VisitWindows.windowStart(seed, chunkX, chunkZ, window, params);
    }

    public long end(long seed, VisitWindows.Params params) {
        return VisitWindows.windowEnd(seed, chunkX, chunkZ, window, params);
    }

    @Override
    public String toString() {
        // The dimension is joined with @, the chunk coordinates with a comma, and the window with
        // #.
        return dimension + "@" + chunkX + "," + chunkZ + "#" + window;
    }
}
