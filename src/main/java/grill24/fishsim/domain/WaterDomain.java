package grill24.fishsim.domain;

import grill24.fishsim.core.Locomotion;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A body of water as a grid of columns, in a local frame: l = worldX - originX, y = worldY - originY,
 * d = worldZ - originZ. The column of world x covers l in [x - originX, x - originX + 1). Column queries
 * (surface, bed, bottom) use the topmost water span of the column.
 */
public final class WaterDomain {

    /** Largest grid side, in columns. */
    private static final int MAX_SIDE = 256;
    /** Largest grid area, in columns. */
    private static final int MAX_CELLS = 16384;

    /**
     * One water column at world (x, z).
     *
     * @param spans (lo, hi) pairs of absolute world heights of water
     * @param truncated the column is cut off below, so it has no real bed
     */
    public record Column(int worldX, int worldZ, float[] spans, boolean truncated) {
    }

    /**
     * Standoffs of a body around its centre.
     *
     * @param above room needed above the centre
     * @param below room needed below the centre
     * @param radius horizontal room needed around the centre
     */
    public record BodyBox(float above, float below, float radius) {

        /** The box of a fish; grounded fish sit with their centre on the floor. */
        public static BodyBox of(Locomotion locomotion, float length) {
            // A non-finite, zero or negative length is treated as 0.5.
            float len = Float.isFinite(length) && length > 0f ? length : 0.5f;
            // The half-height is 20% of the length, clamped to [0.1, 0.5], and the radius is 30%
            // of the length, clamped to [0.1, 0.4]. Length 1 gives h 0.2 and r 0.3; length 3 gives
            // h 0.5 and r 0.4.
            float h = Math.min(0.5f, Math.max(0.1f, len * 0.2f));
            float r = Math.min(0.4f, Math.max(0.1f, len * 0.3f));
            if (locomotion.grounded()) {
                // The band keeps the swimmer's total height of 2h but lies wholly above the
                // centre.
                return new BodyBox(2f * h, 0f, r);
            }
            return new BodyBox(h, h, r);
        }
    }

    /** Floor heights of the domain. */
    public final class Floor {
        /** Bed height under (l, d), or NaN where there is none. */
        public float heightAt(float l, float d) {
            return bedAt(l, d);
        }
    }

    private final int gridL, gridD, width, depth;
    /** Per cell: local (lo, hi) pairs sorted by lo, or null for no water. */
    private final float[][] spans;
    private final boolean[] truncated;
    private final float topMargin;
    private final boolean[] openFaces = new boolean[6];
    private final float minY, maxY, maxDepth;
    private final boolean anyBed;
    private final Floor floor = new Floor();
    private List<Shelter> shelters = List.of();

    private WaterDomain(int gridL, int gridD, int width, int depth, float[][] spans, boolean[] truncated,
            float topMargin, boolean @Nullable [] faces) {
        this.gridL = gridL;
        this.gridD = gridD;
        this.width = width;
        this.depth = depth;
        this.spans = spans;
        this.truncated = truncated;
        this.topMargin = topMargin;
        if (faces != null) {
            // A missing or short faces array leaves the remaining faces closed, and entries past
            // six are ignored.
            for (int i = 0; i < 6 && i < faces.length; i++) openFaces[i] = faces[i];
        }
        // Only build calls this, after checking that at least one cell is wet, so lo and hi always
        // get set.
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE, deep = 0f;
        boolean bed = false;
        for (int c = 0; c < spans.length; c++) {
            float[] s = spans[c];
            if (s == null) continue;
            lo = Math.min(lo, s[0]);
            hi = Math.max(hi, s[s.length - 1]);
            // The depth is measured on the last pair, the top span.
            deep = Math.max(deep, s[s.length - 1] - s[s.length - 2]);
            bed |= !truncated[c];
        }
        this.minY = lo;
        this.maxY = hi;
        this.maxDepth = deep;
        this.anyBed = bed;
    }

    /** Whether the columns' grid is within the size limit. */
    public static boolean gridFits(List<Column> columns) {
        // An empty list counts as fitting, although build returns null for it.
        return columns.isEmpty() || fits(bounds(columns));
    }

    /** Whether a grid with these {@link #bounds} is within the size limit. */
    private static boolean fits(long[] b) {
        // Long arithmetic keeps the widths exact for any int coordinates. The product is reached
        // only once both sides are at most 256, so it cannot overflow.
        long w = b[1] - b[0] + 1, h = b[3] - b[2] + 1;
        return w <= MAX_SIDE && h <= MAX_SIDE && w * h <= MAX_CELLS;
    }

    /** Min x, max x, min z, max z of the columns. */
    private static long[] bounds(List<Column> columns) {
        long[] b = {Long.MAX_VALUE, Long.MIN_VALUE, Long.MAX_VALUE, Long.MIN_VALUE};
        for (Column c : columns) {
            b[0] = Math.min(b[0], c.worldX());
            b[1] = Math.max(b[1], c.worldX());
            b[2] = Math.min(b[2], c.worldZ());
            b[3] = Math.max(b[3], c.worldZ());
        }
        return b;
    }

    /**
     * Build the domain, or null when the columns hold no water or the grid is too big. Faces, in
     * order -X, +X, bottom, top, -Z, +Z, mark sides where the water goes on beyond the columns.
     */
    public static @Nullable WaterDomain build(List<Column> columns, int originX, int originY, int originZ,
            float topMargin, boolean @Nullable [] openFaces) {
        if (columns.isEmpty()) return null;
        long[] b = bounds(columns);
        if (!fits(b)) return null;
        int minX = (int) b[0], minZ = (int) b[2];
        int width = (int) (b[1] - b[0] + 1), depth = (int) (b[3] - b[2] + 1);
        float[][] cells = new float[width * depth][];
        boolean[] cut = new boolean[width * depth];
        // A later column for the same cell replaces an earlier one.
        for (Column c : columns) {
            int cell = (c.worldX() - minX) + (c.worldZ() - minZ) * width;
            cells[cell] = localSpans(c.spans(), originY);
            cut[cell] = c.truncated();
        }
        boolean any = false;
        for (float[] cell : cells) any |= cell != null;
        if (!any) return null;
        // A negative margin becomes 0, and a NaN or infinite margin also becomes 0.
        float margin = Float.isFinite(topMargin) ? Math.max(0f, topMargin) : 0f;
        // gridL and gridD are the local L and D of cell 0's corner.
        return new WaterDomain(minX - originX, minZ - originZ, width, depth, cells, cut, margin, openFaces);
    }

    /** Valid spans shifted to the local frame and sorted by their lower end; null when none. */
    private static float @Nullable [] localSpans(float[] spans, int originY) {
        int n = 0;
        // A trailing unpaired value is dropped, so the buffer holds only whole pairs.
        float[] out = new float[spans.length - (spans.length & 1)];
        for (int k = 0; k + 1 < spans.length; k += 2) {
            float lo = spans[k] - originY, hi = spans[k + 1] - originY;
            // Pairs that are non-finite, inverted or of zero height are skipped.
            if (!Float.isFinite(lo) || !Float.isFinite(hi) || hi <= lo) continue;
            // Insertion sort by lo keeps the pairs ordered.
            int at = n;
            // The strict comparison keeps pairs with equal lo in their input order.
            while (at > 0 && out[at - 2] > lo) {
                out[at] = out[at - 2];
                out[at + 1] = out[at - 1];
                at -= 2;
            }
            out[at] = lo;
            out[at + 1] = hi;
            n += 2;
        }
        // A column whose spans are all invalid counts as dry.
        if (n == 0) return null;
        float[] s = new float[n];
        System.arraycopy(out, 0, s, 0, n);
        return s;
    }

    /** Cell index of (l, d), or -1 outside the grid. */
    private int cell(float l, float d) {
        // NaN is rejected here because casting NaN to int would give 0, a real column.
        if (!Float.isFinite(l) || !Float.isFinite(d)) return -1;
        // Floor rather than a cast, so l = -0.5 maps to column -1, not 0.
        int cl = (int) StrictMath.floor(l) - gridL;
        int cd = (int) StrictMath.floor(d) - gridD;
        if (cl < 0 || cd < 0 || cl >= width || cd >= depth) return -1;
        return cl + cd * width;
    }

    private float @Nullable [] spansAt(float l, float d) {
        int c = cell(l, d);
        return c < 0 ? null : spans[c];
    }

    /** The floor heights. */
    public Floor floor() {
        return floor;
    }

    /** Surface height of the top water span at (l, d), or NaN. */
    public float surfaceAt(float l, float d) {
        float[] s = spansAt(l, d);
        return s == null ? Float.NaN : s[s.length - 1];
    }

    /** Real bed height (bottom of the top span of an uncut column), or NaN. */
    public float bedAt(float l, float d) {
        int c = cell(l, d);
        if (c < 0 || spans[c] == null || truncated[c]) return Float.NaN;
        // The second-to-last entry is the lower end of the top span.
        return spans[c][spans[c].length - 2];
    }

    /** Lowest height of the top span, cut or not, or NaN. */
    public float bottomAt(float l, float d) {
        float[] s = spansAt(l, d);
        return s == null ? Float.NaN : s[s.length - 2];
    }

    /** Headroom kept under every span top. */
    public float topMargin() {
        return topMargin;
    }

    /** Whether the point is in the water, at least {@link #topMargin()} under its span top. */
    public boolean contains(float l, float y, float d) {
        return wet(l, y, d, topMargin);
    }

    /**
     * Whether the body fits: the centre's column holds the whole vertical band in one span, and the
     * band's middle is in the water at the radius along L and D.
     */
    public boolean bodyFits(float l, float y, float d, BodyBox body) {
        if (!Float.isFinite(y)) return false;
        float[] s = spansAt(l, d);
        if (s == null) return false;
        float lo = y - body.below(), hi = y + body.above();
        boolean fits = false;
        // The whole band must lie inside one span, so a body cannot straddle a dry gap between
        // spans.
        for (int k = 0; k < s.length && !fits; k += 2) fits = lo >= s[k] && hi <= s[k + 1];
        if (!fits) return false;
        float mid = (lo + hi) * 0.5f, r = body.radius();
        // Only the four axis points at the radius are probed, at mid-height with no top margin;
        // diagonal points are not tested.
        return wet(l - r, mid, d, 0f) && wet(l + r, mid, d, 0f)
                && wet(l, mid, d - r, 0f) && wet(l, mid, d + r, 0f);
    }

    /** Whether the point is in the water, at least {@code margin} under its span top. */
    private boolean wet(float l, float y, float d, float margin) {
        float[] s = spansAt(l, d);
        if (s == null) return false;
        for (int k = 0; k < s.length; k += 2) {
            // Both ends are inclusive. A margin larger than a span's height means no point in that
            // span counts as wet.
            if (y >= s[k] && y <= s[k + 1] - margin) return true;
        }
        return false;
    }

    /** Distance to the nearest open face of the grid box, or {@link Float#MAX_VALUE} with none. */
    public float openFaceDistance(float l, float y, float d) {
        float best = Float.MAX_VALUE;
        // Distances are to the grid box. Bottom and top use the lowest and highest span ends over
        // all cells, not this column's own.
        if (openFaces[0]) best = Math.min(best, l - gridL);
        if (openFaces[1]) best = Math.min(best, gridL + width - l);
        if (openFaces[2]) best = Math.min(best, y - minY);
        if (openFaces[3]) best = Math.min(best, maxY - y);
        if (openFaces[4]) best = Math.min(best, d - gridD);
        if (openFaces[5]) best = Math.min(best, gridD + depth - d);
        // A point outside the box on an open side clamps to 0. MAX_VALUE means no face is open.
        return best == Float.MAX_VALUE ? best : Math.max(0f, best);
    }

    /** Install the shelters; the list index is the trigger index. */
    public void rebuildShelters(List<Shelter> shelters) {
        // The list is copied, so later changes to the caller's list cannot shift trigger indices.
        // List.copyOf throws on null elements.
        this.shelters = List.copyOf(shelters);
    }

    /** The installed shelters, in trigger order. */
    public List<Shelter> shelters() {
        return shelters;
    }

    /** Whether any column has a real bed. */
    public boolean hasBed() {
        return anyBed;
    }

    /** Deepest top span. */
    public float maxDepth() {
        return maxDepth;
    }

    /** Number of grid cells. */
    public int cellCount() {
        return spans.length;
    }

    /** Centre of cell {@code c} along L and D, with its top span (lo, hi), or null when dry. */
    public float @Nullable [] cellTop(int c) {
        float[] s = spans[c];
        if (s == null) return null;
        // c % width is the column and c / width the row. With width 4, c = 6 gives column 2, row
        // 1, centred at +0.5.
        return new float[] {gridL + c % width + 0.5f, gridD + c / width + 0.5f, s[s.length - 2], s[s.length - 1]};
    }
}
