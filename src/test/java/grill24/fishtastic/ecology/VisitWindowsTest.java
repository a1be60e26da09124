/*
 * Checks the deterministic visit clock. Each chunk's windows are derived from the seed, and a
 * window hosts a visit only when no outranking active neighbour suppresses it. outrankedNearby
 * restates the suppression rule by brute force for comparison. The weather log test covers
 * change-only recording, lookup, pruning and rewinding.
 */
package grill24.fishtastic.ecology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VisitWindowsTest {
    private static final long SEED = 0x1234_5678_9ABCL;
    /** Every period hostable, so only suppression decides. */
    private static final VisitWindows.Params ALWAYS = new VisitWindows.Params(7200L, 6000L, 1.0, 2);

    @Test
    void sameSeedAndChunkDeriveTheSameVisits() {
        VisitId id = new VisitId("minecraft:overworld", 3, -7, 42L);
        // The base depends on the seed and on the VisitId fields, so changing only the last field
        // from 42 to 43, or the seed by one, changes it.
        long base = VisitDerivation.base(SEED, id);
        assertEquals(base, VisitDerivation.base(SEED, new VisitId("minecraft:overworld", 3, -7, 42L)));
        assertEquals(VisitDerivation.schoolId(base), VisitDerivation.schoolId(VisitDerivation.base(SEED, id)));
        assertEquals(VisitDerivation.memberCount(base, 2, 5), VisitDerivation.memberCount(base, 2, 5));
        assertNotEquals(base, VisitDerivation.base(SEED, new VisitId("minecraft:overworld", 3, -7, 43L)));
        assertNotEquals(base, VisitDerivation.base(SEED + 1, id));

        // The window found for tick 1000000 must contain that tick: its start is at most the tick,
        // and start plus the 7200-tick period lies past it.
        long window = VisitWindows.windowIndex(SEED, 3, -7, 1_000_000L, VisitWindows.Params.DEFAULT);
        long start = VisitWindows.windowStart(SEED, 3, -7, window, VisitWindows.Params.DEFAULT);
        assertTrue(start <= 1_000_000L && 1_000_000L < start + 7200L);
        assertEquals(VisitWindows.hostsVisit(SEED, 3, -7, window, VisitWindows.Params.DEFAULT),
                VisitWindows.hostsVisit(SEED, 3, -7, window, VisitWindows.Params.DEFAULT));
    }

    @Test
    void anOutrankingActiveNeighbourSuppressesAWindow() {
        int suppressed = 0;
        int hosted = 0;
        // Across 40 chunks along x at tick 50000, with every period hostable, hostsVisit must be
        // the exact opposite of isSuppressed, and isSuppressed must agree with the brute-force
        // rule.
        for (int x = 0; x < 40; x++) {
            long window = VisitWindows.windowIndex(SEED, x, 0, 50_000L, ALWAYS);
            boolean blocked = VisitWindows.isSuppressed(SEED, x, 0, window, ALWAYS);
            assertEquals(!blocked, VisitWindows.hostsVisit(SEED, x, 0, window, ALWAYS));
            assertEquals(blocked, outrankedNearby(x, 0, window));
            if (blocked) suppressed++;
            else hosted++;
            // Radius 0 gives no neighbours, so every one of these windows hosts.
            VisitWindows.Params lone = new VisitWindows.Params(7200L, 6000L, 1.0, 0);
            assertTrue(VisitWindows.hostsVisit(SEED, x, 0, window, lone), "radius 0 suppresses nothing");
        }
        // Both outcomes must occur, or the comparison above would exercise only one branch.
        assertTrue(suppressed > 0 && hosted > 0);
        VisitWindows.Params never = new VisitWindows.Params(7200L, 6000L, 0.0, 2);
        // With the third parameter at 0.0, window 0 hosts nothing.
        assertFalse(VisitWindows.hostsVisit(SEED, 0, 0, 0L, never));
    }

    /** The rule written out: an active window of a chunk within the circle, overlapping the hosted span, outranks it. */
    private static boolean outrankedNearby(int x, int z, long window) {
        // The candidate's hosted span starts at its window start and lasts hostedSpanTicks; only
        // neighbour windows overlapping that span are tested.
        long from = VisitWindows.windowStart(SEED, x, z, window, ALWAYS);
        long span = VisitWindows.hostedSpanTicks(ALWAYS);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // This skips the chunk itself and anything outside the radius-2 circle, which
                // leaves 12 neighbours; for example (2,0) gives 4 and stays, while (2,1) gives 5
                // and is dropped.
                if ((dx == 0 && dz == 0) || dx * dx + dz * dz > 4) continue;
                // range holds the first and last overlapping neighbour window index, both
                // inclusive, as the loop bound uses them.
                long[] range = VisitWindows.windowsOverlapping(SEED, x + dx, z + dz, from, from + span, span, ALWAYS);
                for (long k = range[0]; k <= range[1]; k++) {
                    // One outranking window is enough to count as suppressed.
                    if (VisitWindows.outranks(SEED, x + dx, z + dz, k, x, z, window)) return true;
                }
            }
        }
        return false;
    }

    @Test
    void windowClockFloorsBeforeThePhaseAndParamsAreChecked() {
        long phase = VisitWindows.phase(SEED, 1, 1, ALWAYS);
        // Window indices floor: one tick before the chunk's phase gives -1 rather than 0, so
        // earlier ticks fall in negative windows.
        assertEquals(-1L, VisitWindows.windowIndex(SEED, 1, 1, phase - 1, ALWAYS));
        assertEquals(0L, VisitWindows.windowIndex(SEED, 1, 1, phase, ALWAYS));
        // Window 0 stays open from phase to phase + 5999, which is 6000 ticks, and is closed from
        // phase + 6000.
        assertTrue(VisitWindows.isOpenAt(SEED, 1, 1, phase + 5999, 0L, ALWAYS));
        assertFalse(VisitWindows.isOpenAt(SEED, 1, 1, phase + 6000, 0L, ALWAYS));
        // An open span longer than the period, 200 against 100, and a NaN third parameter are both
        // refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new VisitWindows.Params(100L, 200L, 0.5, 1));
        assertThrows(IllegalArgumentException.class, () -> new VisitWindows.Params(100L, 50L, Double.NaN, 1));
    }

    @Test
    void weatherLogKeepsOnlyChangesAndPruneKeepsTheAnchor() {
        VisitWeatherLog log = new VisitWeatherLog();
        // record reports whether it added an entry, so the repeated CLEAR at 20 adds nothing.
        assertTrue(log.record(10, VisitWeatherLog.State.CLEAR));
        assertFalse(log.record(20, VisitWeatherLog.State.CLEAR));
        assertTrue(log.record(30, VisitWeatherLog.State.RAIN));
        assertTrue(log.record(40, VisitWeatherLog.State.THUNDER));
        // at answers the entry in force at the time: 35 comes after RAIN at 30 and before THUNDER
        // at 40.
        assertEquals(VisitWeatherLog.State.RAIN, log.at(35, VisitWeatherLog.State.CLEAR).state());
        // Before the first entry at 10, the given default comes back marked as a fallback.
        assertTrue(log.at(5, VisitWeatherLog.State.THUNDER).fallback());
        // Pruning at 35 removes one entry and still answers RAIN at 35, so the entry at 30 that
        // governs that tick is kept.
        assertEquals(1, log.prune(35));
        assertEquals(VisitWeatherLog.State.RAIN, log.at(35, VisitWeatherLog.State.CLEAR).state());
        // Recording at 32, earlier than the latest entry, is accepted, and the log then holds two
        // entries.
        assertTrue(log.record(32, VisitWeatherLog.State.CLEAR), "an earlier time rewinds the log");
        assertEquals(2, log.entries().size());
    }
}
