package grill24.fishtastic.server;

import java.util.Arrays;
import java.util.Locale;

/**
 * Server-tick cost instrumentation for the school ecology. Off by default: {@link #start()} returns
 * 0 and {@link #end} is a single branch. Accumulated nanos are per phase, across every ticking level.
 */
public final class FishSchoolPerf {
    /**
     * A plain static flag with no synchronisation; it is read on each start and end call.
     */
    public static boolean enabled;

    public enum Phase { SCHEDULE, ADVANCE, VISITS, HOOKS, SYNC, REGION }

    private static final long[] NANOS = new long[Phase.values().length];
    private static final long[] MAX_NANOS = new long[Phase.values().length];
    private static long ticks;
    private static long tickNanos;
    private static long maxTickNanos;

    // Work counters; the report divides them by the tick count to give per-tick figures.
    static long waterInputs;   // water inputs received
    static long regionScans;   // water-region scans run
    static long regionCells;   // cells explored across those scans
    static long zoneChecks;    // zone evaluations
    static long waterCellChecks; // per-cell water probes
    static long pathSearches;  // pathfind searches that ran
    static long pathCells;     // cells those searches visited in total
    static long maxPathCells;  // most cells a single search visited
    /** While set, {@link #start()} returns 0 so the current level's work is not timed. */
    static boolean skipLevel;

    private FishSchoolPerf() {
    }

    /** 0 when disabled (or the current level is skipped), so callers get no clock read. */
    static long start() {
        // A skipped level gets 0, and end and endTick ignore a 0 start, so that level's time is
        // never counted.
        return enabled && !skipLevel ? System.nanoTime() : 0L;
    }

    static void end(Phase phase, long startedAt) {
        // Zero is the sentinel for not timed, so a phase started while disabled is never counted
        // even if timing is switched on before end.
        if (!enabled || startedAt == 0L) return;
        long spent = System.nanoTime() - startedAt;
        // Totals and maxima are per phase, indexed by ordinal, and summed across every ticking
        // level.
        NANOS[phase.ordinal()] += spent;
        MAX_NANOS[phase.ordinal()] = Math.max(MAX_NANOS[phase.ordinal()], spent);
    }

    static void endTick(long startedAt) {
        if (!enabled || startedAt == 0L) return;
        long spent = System.nanoTime() - startedAt;
        // Only timed ticks are counted, so the report's means divide by ticks actually measured.
        ticks++;
        tickNanos += spent;
        maxTickNanos = Math.max(maxTickNanos, spent);
    }

    /** One pathfinding search: {@code visited} cells. */
    static void path(int visited) {
        // Path counters ignore skipLevel; they count work on skipped levels too.
        if (!enabled) return;
        pathSearches++;
        pathCells += visited;
        maxPathCells = Math.max(maxPathCells, visited);
    }

    public static void reset() {
        Arrays.fill(NANOS, 0L);
        Arrays.fill(MAX_NANOS, 0L);
        maxTickNanos = 0L;
        tickNanos = 0L;
        ticks = 0L;
        // Counters are cleared along with the timings so the per-tick figures share one tick
        // count.
        waterInputs = regionScans = regionCells = zoneChecks = waterCellChecks = 0L;
        pathSearches = pathCells = maxPathCells = 0L;
    }

    /** Water inputs counted since {@link #reset()}. */
    public static long waterInputs() { return waterInputs; }
    public static long regionScans() { return regionScans; }

    public static String report() {
        // At least 1 so a report with no timed ticks divides by 1 rather than 0.
        long n = Math.max(1L, ticks);
        StringBuilder out = new StringBuilder(String.format(Locale.ROOT,
                "ticks=%d tick mean=%.1fus max=%.1fus",
                ticks, (tickNanos / 1000.0) / n, maxTickNanos / 1000.0));
        for (Phase phase : Phase.values()) {
            out.append(String.format(Locale.ROOT, " %s mean=%.1fus max=%.1fus",
                    phase.name().toLowerCase(Locale.ROOT),
                    (NANOS[phase.ordinal()] / 1000.0) / n,
                    MAX_NANOS[phase.ordinal()] / 1000.0));
        }
        // Per-tick work counters: load that does not depend on the machine's speed.
        out.append(String.format(Locale.ROOT,
                " | per tick: waterCellChecks=%.0f regionScans=%.3f regionCells=%.0f zoneChecks=%.0f pathSearches=%.3f pathCells=%.1f"
                        + " | maxPathCells=%d waterInputs=%d",
                (double) waterCellChecks / n, (double) regionScans / n, (double) regionCells / n,
                (double) zoneChecks / n, (double) pathSearches / n, (double) pathCells / n,
                maxPathCells, waterInputs));
        return out.toString();
    }
}
