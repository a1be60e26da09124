package grill24.fishsim.ambient;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the water around a player, a little each tick. Columns in the square of {@link #radius()}
 * around the player are read in the Y band [py - yBelow, py + yAbove], nearest first, within a
 * per-tick budget of columns and cell reads; a column keeps its runs of fluid in the band and is
 * read again after a while or when the band moves. Water columns whose runs overlap in Y with a
 * 4-neighbour form a patch with a stable key. The same world and calls give the same patches.
 */
public final class WaterDiscovery {

    /** What discovery reads from the world; the client adapter implements it and counts its reads. */
    public interface WorldSource {
        boolean loaded(int x, int z);          // the column's chunk is loaded (never force-load)
        boolean fluid(int x, int y, int z);    // the cell holds the level's ambient fluid (water, or lava in the nether)
        boolean solid(int x, int y, int z);    // the cell blocks movement
    }

    /** A connected body of water columns; the origin is (min x, min water y, min z). */
    public record Patch(long key, int columns, int originX, int originY, int originZ) {
    }

    /** One water column of a patch. */
    public record Column(int x, int z, Water water) {
    }

    /**
     * The water of a column: runs of fluid as pairs lo, hi of world Y (hi exclusive), lowest first.
     * Truncated when a run was cut by the edge of the band it was read in.
     */
    public record Water(float[] spans, boolean truncated) {
        public int spanCount() { return spans.length / 2; }

        public float lo(int span) { return spans[2 * span]; }

        public float hi(int span) { return spans[2 * span + 1]; }

        /** The lowest run reaches down to the band's bottom cell or below. */
        public boolean touchesBandBottom(int bandBottomY) {
            // read never yields lo below the band, so equality is the case this sees.
            return spans.length > 0 && spans[0] <= bandBottomY;
        }

        /** The highest run reaches up through the band's top cell. */
        public boolean touchesBandTop(int bandTopY) {
            // hi is exclusive, so hi > top means the top cell is water: with top 70, a run ending
            // at 71 counts.
            return spans.length > 0 && spans[spans.length - 1] > bandTopY;
        }

        boolean sameAs(@Nullable Water other) {
            return other != null && truncated == other.truncated && Arrays.equals(spans, other.spans);
        }

        /** Some run of this column overlaps some run of the other in Y. */
        boolean overlaps(Water other) {
            for (int a = 0; a < spans.length; a += 2) {
                for (int b = 0; b < other.spans.length; b += 2) {
                    // Half-open test: runs that only touch, such as [60, 64) and [64, 66), do not
                    // overlap.
                    if (spans[a] < other.spans[b + 1] && other.spans[b] < spans[a + 1]) return true;
                }
            }
            return false;
        }
    }

    /** Work done: per-tick gauges and running totals (the totals survive {@link #reset}). */
    public static final class Counters {
        public int cellsThisTick, scansThisTick;
        public long cellsClassified, columnsScanned, unloadedScans, truncatedColumns, columnsChanged,
                columnsEvicted, patchMerges, revalidationsDeferred;
    }

    /** A read column is read again after this many ticks. */
    private static final int REVALIDATE_TICKS = 600;
    /** A column in an unloaded chunk is tried again after this many ticks. */
    private static final int UNLOADED_RETRY_TICKS = 100;
    /** Columns further than the radius plus this (Chebyshev) are dropped. */
    private static final int EVICT_MARGIN = 8;
    /**
     * 4-neighbour steps only, so columns that touch only diagonally never join directly.
     */
    private static final int[] DX = {-1, 1, 0, 0}, DZ = {0, 0, -1, 1};
    /**
     * The tie-break for every ordering that must come out the same regardless of HashMap iteration
     * order.
     */
    private static final Comparator<Col> ORDER = Comparator.<Col>comparingInt(c -> c.x).thenComparingInt(c -> c.z);

    /** One column that was read, or tried while its chunk was unloaded. */
    private static final class Col {
        final int x, z;
        /** Null when dry (or never read). */
        @Nullable Water water;
        /** Read at least once while loaded. */
        boolean seen;
        long checkedAt;
        int bandBottom, bandTop;
        /** Patch key, 0 for none. */
        long patch;
        /** The water changed since the last patch pass. */
        boolean dirty;
        /**
         * Component index during a flood fill; -1 means unvisited.
         */
        int mark;

        Col(int x, int z) {
            this.x = x;
            this.z = z;
        }
    }

    private record PatchState(Patch patch, long version, List<Col> members) {
    }

    private final Counters counters = new Counters();
    private final Map<Long, Col> columns = new HashMap<>();
    /**
     * TreeMap so that iterating patches, live patches and distances always goes by key.
     */
    private TreeMap<Long, PatchState> patches = new TreeMap<>();
    private List<Patch> live = List.of();
    private final List<long[]> merges = new ArrayList<>();
    private int radius, yAbove, yBelow, columnsPerTick, cellsPerTick;
    private int maxColumns = 4096;
    /** Offsets (dx, dz) of the square, nearest first. */
    private int[] offsets = {0, 0};
    /**
     * Scratch buffer reused by every read; it grows and never shrinks.
     */
    private float[] runs = new float[0];
    private boolean topologyDirty;
    private long versionClock;

    public WaterDiscovery() {
    }

    /** Square radius, Y band above and below the player, and the per-tick column and cell budgets. */
    public void configure(int radius, int yAbove, int yBelow, int columnsPerTick, int cellsPerTick) {
        int r = Math.max(0, radius);
        // The length check catches an offsets array that does not fit the radius even when the
        // radius is unchanged.
        if (r != this.radius || this.offsets.length != (2 * r + 1) * (2 * r + 1) * 2) {
            this.offsets = squareOffsets(r);
        }
        this.radius = r;
        this.yAbove = Math.max(0, yAbove);
        this.yBelow = Math.max(0, yBelow);
        this.columnsPerTick = Math.max(0, columnsPerTick);
        this.cellsPerTick = Math.max(0, cellsPerTick);
    }

    public void setMaxColumns(int maxColumns) {
        this.maxColumns = Math.max(1, maxColumns);
    }

    /** Forget every column, patch and pending merge; the running totals stay. */
    public void reset() {
        columns.clear();
        patches = new TreeMap<>();
        live = List.of();
        merges.clear();
        topologyDirty = false;
        counters.cellsThisTick = 0;
        counters.scansThisTick = 0;
    }

    /** Read the next due columns around (px, py, pz) within the budget, drop far columns, update patches. */
    public void tick(WorldSource source, int px, int py, int pz, long time) {
        counters.cellsThisTick = 0;
        counters.scansThisTick = 0;
        // height is the number of cells read per column: yBelow 8 and yAbove 4 give 13.
        int bottom = py - yBelow, top = py + yAbove, height = top - bottom + 1;
        int visits = 0;
        for (int i = 0; i < offsets.length; i += 2) {
            int x = px + offsets[i], z = pz + offsets[i + 1];
            long pos = pos(x, z);
            Col c = columns.get(pos);
            // A column that is not due costs nothing against the budget.
            if (c != null && !due(c, bottom, top, time)) continue;
            // Stops at the first column over budget rather than skipping it, so nearer columns
            // always go first; a column is never read in part. With cellsPerTick below height, no
            // column is ever read.
            if (visits >= columnsPerTick || counters.cellsThisTick + height > cellsPerTick) {
                if (c != null && c.seen) counters.revalidationsDeferred++;
                break;
            }
            visits++;
            if (c == null) {
                c = new Col(x, z);
                columns.put(pos, c);
            }
            // Stamped even when unloaded, so the retry waits UNLOADED_RETRY_TICKS from this tick.
            c.checkedAt = time;
            // An unloaded column keeps what it had; it is tried again later.
            if (!source.loaded(x, z)) {
                counters.unloadedScans++;
                continue;
            }
            Water water = read(source, x, z, bottom, top);
            counters.columnsScanned++;
            counters.scansThisTick++;
            if (water != null && water.truncated()) counters.truncatedColumns++;
            // A first read of a dry column is not a change (both null), so it never forces a patch
            // rebuild.
            boolean changed = water == null ? c.water != null : !water.sameAs(c.water);
            if (changed && c.seen) counters.columnsChanged++;
            c.seen = true;
            // The band is kept so that a change in the player's Y makes the column due.
            c.bandBottom = bottom;
            c.bandTop = top;
            if (changed) {
                c.water = water;
                c.dirty = true;
                topologyDirty = true;
            }
        }
        // Evict before rebuilding so dropped columns never appear in a patch.
        evict(px, pz);
        if (topologyDirty) rebuildPatches();
    }

    public int radius() { return radius; }

    public int yAbove() { return yAbove; }

    public int yBelow() { return yBelow; }

    /** Key of the patch holding column (x, z), or 0 when none does. */
    public long patchKeyAt(int x, int z) {
        Col c = columns.get(pos(x, z));
        return c == null ? 0L : c.patch;
    }

    /** Current patches, by key. */
    public Iterable<Patch> livePatches() {
        return live;
    }

    /** Patch key to the squared horizontal distance from (px, pz) to its nearest column. */
    public Map<Long, Integer> nearestSquaredDistances(int px, int pz) {
        Map<Long, Integer> out = new LinkedHashMap<>();
        for (PatchState p : patches.values()) {
            long best = Long.MAX_VALUE;
            for (Col c : p.members()) best = Math.min(best, distanceSq(c, px, pz));
            // Squared distance of a far column can exceed int, so it is clamped rather than
            // wrapped.
            out.put(p.patch().key(), (int) Math.min(Integer.MAX_VALUE, best));
        }
        return out;
    }

    /** Bumped whenever the patch's columns change; 0 for an unknown key. */
    public long patchVersion(long patchKey) {
        PatchState p = patches.get(patchKey);
        return p == null ? 0L : p.version();
    }

    /** The {loserKey, winnerKey} pairs since the last call. */
    public Iterable<long[]> drainMerges() {
        // Copied before clearing, so the caller keeps the pairs.
        List<long[]> out = new ArrayList<>(merges);
        merges.clear();
        return out;
    }

    /** The patch's columns ordered by x then z; empty for an unknown key. */
    public List<Column> columnsOf(long patchKey) {
        PatchState p = patches.get(patchKey);
        if (p == null) return List.of();
        List<Column> out = new ArrayList<>(p.members().size());
        for (Col c : p.members()) out.add(new Column(c.x, c.z, c.water));
        return out;
    }

    public Counters counters() { return counters; }

    private static long pos(int x, int z) {
        // The mask stops a negative z from sign-extending over the x half.
        return (long) x << 32 | (z & 0xffffffffL);
    }

    /** Patch key of a column: its packed x/z with the top bit flipped, so (0, 0) is not 0. */
    private static long keyOf(Col c) {
        // x = Integer.MIN_VALUE with z = 0 still maps to 0, which freshKey skips.
        return pos(c.x, c.z) ^ Long.MIN_VALUE;
    }

    private static boolean due(Col c, int bottom, int top, long time) {
        // A clock that went backwards makes every column due.
        if (time < c.checkedAt) return true;
        // A column never read while loaded waits only the shorter unloaded retry.
        if (!c.seen) return time - c.checkedAt >= UNLOADED_RETRY_TICKS;
        return time - c.checkedAt >= REVALIDATE_TICKS || c.bandBottom != bottom || c.bandTop != top;
    }

    /** Runs of fluid cells that do not block movement in [bottom, top], or null when none. */
    private @Nullable Water read(WorldSource source, int x, int z, int bottom, int top) {
        // At most height + 1 entries are written (alternating cells end with a run open at the
        // top), so height + 3 always fits.
        if (runs.length < top - bottom + 3) runs = new float[top - bottom + 3];
        int n = 0;
        int start = Integer.MIN_VALUE;
        for (int y = bottom; y <= top; y++) {
            counters.cellsThisTick++;
            counters.cellsClassified++;
            // Fluid in a cell that blocks movement does not count as water.
            boolean water = source.fluid(x, y, z) && !source.solid(x, y, z);
            if (water && start == Integer.MIN_VALUE) {
                start = y;
            } else if (!water && start != Integer.MIN_VALUE) {
                runs[n++] = start;
                runs[n++] = y;
                start = Integer.MIN_VALUE;
            }
        }
        if (start != Integer.MIN_VALUE) {
            runs[n++] = start;
            // A run still open at the top is closed at top + 1, the exclusive end.
            runs[n++] = top + 1;
        }
        if (n == 0) return null;
        // Truncated whenever a run touches either band edge, even if the water really ends exactly
        // there.
        boolean truncated = runs[0] <= bottom || runs[n - 1] > top;
        // Copied so the scratch buffer can be reused by the next read.
        return new Water(Arrays.copyOf(runs, n), truncated);
    }

    /** Drop columns outside the radius plus margin, then the furthest ones beyond the cap. */
    private void evict(int px, int pz) {
        int limit = radius + EVICT_MARGIN;
        for (Iterator<Col> it = columns.values().iterator(); it.hasNext(); ) {
            Col c = it.next();
            // Chebyshev distance with a margin, so small moves do not drop and re-read the
            // square's edge.
            if (Math.max(Math.abs(c.x - px), Math.abs(c.z - pz)) <= limit) continue;
            it.remove();
            dropped(c);
        }
        if (columns.size() <= maxColumns) return;
        List<Col> all = new ArrayList<>(columns.values());
        // Furthest first by squared distance, ties by ORDER, so the same columns are always
        // dropped.
        all.sort(Comparator.<Col>comparingLong(c -> -distanceSq(c, px, pz)).thenComparing(ORDER));
        for (int i = 0; columns.size() > maxColumns; i++) {
            columns.remove(pos(all.get(i).x, all.get(i).z));
            dropped(all.get(i));
        }
    }

    private void dropped(Col c) {
        counters.columnsEvicted++;
        // Dropping a dry column cannot change any patch.
        if (c.water != null) topologyDirty = true;
    }

    private static long distanceSq(Col c, int px, int pz) {
        long dx = c.x - px, dz = c.z - pz;
        return dx * dx + dz * dz;
    }

    /**
     * Flood-fill the water columns into patches. An old key stays with the patch holding most of its
     * columns; an old key left without a patch merged into the patch holding most of its columns.
     * A patch with no old key takes the key of its first column (by x, then z) not already used.
     */
    private void rebuildPatches() {
        topologyDirty = false;
        List<Col> wet = new ArrayList<>();
        for (Col c : columns.values()) {
            // Every column is reset, not only wet ones, because neighbours are looked up through
            // the map.
            c.mark = -1;
            if (c.water != null) wet.add(c);
        }
        // Sorting makes component numbering independent of HashMap order.
        wet.sort(ORDER);
        List<List<Col>> comps = new ArrayList<>();
        ArrayDeque<Col> queue = new ArrayDeque<>();
        for (Col first : wet) {
            if (first.mark >= 0) continue;
            List<Col> comp = new ArrayList<>();
            first.mark = comps.size();
            queue.add(first);
            while (!queue.isEmpty()) {
                Col c = queue.poll();
                comp.add(c);
                for (int k = 0; k < 4; k++) {
                    Col n = columns.get(pos(c.x + DX[k], c.z + DZ[k]));
                    if (n == null || n.water == null || n.mark >= 0 || !c.water.overlaps(n.water)) continue;
                    n.mark = comps.size();
                    queue.add(n);
                }
            }
            // Sorted so members come by x then z and freshKey tries the first column first.
            comp.sort(ORDER);
            comps.add(comp);
        }
        // Claims {columns held, old key, component}, most columns first.
        List<long[]> claims = new ArrayList<>();
        for (int i = 0; i < comps.size(); i++) {
            TreeMap<Long, Integer> held = new TreeMap<>();
            for (Col c : comps.get(i)) {
                // Keys no longer in patches are ignored.
                if (c.patch != 0L && patches.containsKey(c.patch)) held.merge(c.patch, 1, Integer::sum);
            }
            for (Map.Entry<Long, Integer> e : held.entrySet()) claims.add(new long[]{e.getValue(), e.getKey(), i});
        }
        // Most columns first, then lower key, then lower component, so claims resolve the same way
        // every time.
        claims.sort((a, b) -> a[0] != b[0] ? Long.compare(b[0], a[0])
                : a[1] != b[1] ? Long.compare(a[1], b[1]) : Long.compare(a[2], b[2]));
        long[] keys = new long[comps.size()];
        Map<Long, Integer> owner = new HashMap<>();
        TreeMap<Long, Integer> largestHolder = new TreeMap<>();
        for (long[] claim : claims) {
            int comp = (int) claim[2];
            // The first claim seen for a key is the component holding most of its columns: the
            // merge winner if the key goes unowned.
            largestHolder.putIfAbsent(claim[1], comp);
            // Each component takes at most one key and each key goes to at most one component.
            if (keys[comp] == 0L && !owner.containsKey(claim[1])) {
                keys[comp] = claim[1];
                owner.put(claim[1], comp);
            }
        }
        // Every component holding an unowned key already owns one, so the winner is set.
        for (Map.Entry<Long, Integer> e : largestHolder.entrySet()) {
            if (owner.containsKey(e.getKey())) continue;
            merges.add(new long[]{e.getKey(), keys[e.getValue()]});
            counters.patchMerges++;
        }
        TreeMap<Long, PatchState> next = new TreeMap<>();
        for (int i = 0; i < comps.size(); i++) {
            List<Col> comp = comps.get(i);
            long key = keys[i];
            // Every owned key is an old key, so checking old and new keys in freshKey avoids every
            // key already taken.
            if (key == 0L) key = freshKey(comp, next);
            PatchState old = patches.get(key);
            // A new or renamed key or a different size changes the version; otherwise each column
            // is checked below.
            boolean changed = old == null || !owner.containsKey(key) || old.members().size() != comp.size();
            int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            for (Col c : comp) {
                if (c.dirty || c.patch != key) changed = true;
                c.patch = key;
                minX = Math.min(minX, c.x);
                minZ = Math.min(minZ, c.z);
                // lo(0) is the column's lowest run, since spans are lowest first.
                minY = Math.min(minY, c.water.lo(0));
            }
            // An unchanged patch keeps its version, so consumers can skip rebuilding from it.
            long version = changed ? ++versionClock : old.version();
            next.put(key, new PatchState(new Patch(key, comp.size(), minX, (int) Math.floor(minY), minZ),
                    version, Collections.unmodifiableList(comp)));
        }
        for (Col c : columns.values()) {
            c.dirty = false;
            // Dry columns lose their key; wet ones were all given one above.
            if (c.water == null) c.patch = 0L;
        }
        patches = next;
        List<Patch> list = new ArrayList<>(next.size());
        for (PatchState p : next.values()) list.add(p.patch());
        live = Collections.unmodifiableList(list);
    }

    /** Key of the first column not used by an old or already keyed patch. */
    private long freshKey(List<Col> comp, Map<Long, PatchState> next) {
        for (Col c : comp) {
            long key = keyOf(c);
            if (key != 0L && !patches.containsKey(key) && !next.containsKey(key)) return key;
        }
        long key = keyOf(comp.get(0));
        while (key == 0L || patches.containsKey(key) || next.containsKey(key)) key++;
        return key;
    }

    /** The square's offsets ordered by squared distance, then dz, then dx. */
    private static int[] squareOffsets(int r) {
        int side = 2 * r + 1;
        // Index i stands for dx = i % side - r, dz = i / side - r; for r = 1 the order starts
        // (0,0), (0,-1), (-1,0), (1,0), (0,1).
        Integer[] order = new Integer[side * side];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, Comparator.<Integer>comparingInt(i -> {
            int dx = i % side - r, dz = i / side - r;
            return dx * dx + dz * dz;
        }).thenComparingInt(i -> i / side).thenComparingInt(i -> i % side));
        int[] out = new int[order.length * 2];
        for (int k = 0; k < order.length; k++) {
            out[2 * k] = order[k] % side - r;
            out[2 * k + 1] = order[k] / side - r;
        }
        return out;
    }
}
