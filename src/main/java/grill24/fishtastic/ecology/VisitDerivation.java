package grill24.fishtastic.ecology;

import java.util.UUID;

/**
 * Deterministic derivation of the fixed parts of a visit window from {@code (seed, VisitId)}: the
 * start cell, the species pick, the member count, ids and departures. Pure (no Minecraft types) and
 * keyed via {@link EcologyHash}, so every side that derives them gets the same values without
 * storing anything.
 */
public final class VisitDerivation {

    private VisitDerivation() {
    }

    private static final long GAMMA = 0x9E3779B97F4A7C15L;

    // Sub-stream tags; any fixed distinct constants preserve determinism.
    private static final long STREAM_SPECIES = 0x1L;
    private static final long STREAM_COUNT = 0x2L;
    private static final long STREAM_POSITIONS = 0x3L;
    private static final long STREAM_SCHOOL_ID = 0x4L;
    private static final long STREAM_MEMBER_SEED = 0x3E8L;
    private static final long STREAM_MEMBER_ID = 0x7D0L;
    private static final long STREAM_DEPARTURE = 0xBB8L;

    /** The number of members a window's catch bitmask can track. */
    public static final int MAX_TRACKED_MEMBERS = 64;

    // ===== start cell =====

    /** The per-visit base hash, from which the member streams derive. */
    public static long base(long seed, VisitId id) {
        return EcologyHash.hash(seed, id.chunkX(), id.chunkZ(), id.window(), EcologyHash.SALT_MEMBERS);
    }

    /** The hash the visit's start cell derives from. */
    public static long startHash(long seed, VisitId id) {
        return EcologyHash.hash(seed, id.chunkX(), id.chunkZ(), id.window(), EcologyHash.SALT_START_CELL);
    }

    /** The index of the start cell among {@code cellCount} cells. */
    public static int startIndex(long startHash, int cellCount) {
        return EcologyHash.toBoundedInt(startHash, cellCount);
    }

    // ===== member roster =====

    /**
     * An independent stream from the window base and a sub-stream tag — a pure function of
     * {@code (base, tag)}.
     */
    public static long stream(long base, long tag) {
        // The tag is premixed before the XOR, so nearby tags such as 0x3E8 + member give unrelated
        // streams.
        return EcologyHash.mix(base ^ EcologyHash.mix(tag * GAMMA + GAMMA));
    }

    /**
     * Roll a weighted index from {@code weights} on the window's species stream. Non-positive weights
     * can never win; a set whose positive weights sum to zero or exceed {@code Integer.MAX_VALUE}
     * returns {@code -1}.
     */
    public static int pickWeighted(long base, int[] weights) {
        long total = 0L;
        for (int w : weights) {
            // Negative weights are summed as zero, so they can never win the draw.
            total += Math.max(0, w);
        }
        // The total must fit an int bound for toBoundedInt. A larger total, or an all-zero one,
        // yields -1 rather than a skewed draw.
        if (total <= 0L || total > Integer.MAX_VALUE) {
            return -1;
        }
        // Draw is in [0, total). With weights {3, 0, 2}, a draw of 3 or 4 picks index 2.
        int draw = EcologyHash.toBoundedInt(stream(base, STREAM_SPECIES), (int) total);
        for (int i = 0; i < weights.length; i++) {
            draw -= Math.max(0, weights[i]);
            if (draw < 0) {
                return i;
            }
        }
        // Unreachable: draw < total and the weights sum to total, so the scan always returns inside
        // the loop.
        return -1;
    }

    /** How many members ride the window, in {@code [min, most]}. */
    public static int memberCount(long base, int min, int most) {
        if (most < min) {
            throw new IllegalArgumentException("most < min: " + most + " < " + min);
        }
        // The +1 makes most inclusive; min 2 and most 4 gives 2, 3 or 4.
        return min + EcologyHash.toBoundedInt(stream(base, STREAM_COUNT), most - min + 1);
    }

    /** The seed the members' positions derive from. */
    public static long positionSeed(long base) {
        return stream(base, STREAM_POSITIONS);
    }

    /** Member {@code member}'s reward seed. */
    public static long memberRewardSeed(long base, int member) {
        return stream(base, STREAM_MEMBER_SEED + member);
    }

    /** The visit's school id, derived from the base. */
    public static UUID schoolId(long base) {
        // 7781 is used as a plain tag. Any future stream tag must avoid this value and the member
        // ranges.
        return new UUID(stream(base, STREAM_SCHOOL_ID), stream(base, 7781L));
    }

    /** Member {@code member}'s stable identity — a pure function of the window base, stored nowhere. */
    public static UUID memberId(long base, int member) {
        return new UUID(
                stream(base, STREAM_MEMBER_ID + 2L * member),
                stream(base, STREAM_MEMBER_ID + 2L * member + 1L)
        );
    }

    // ===== clock and lifespans =====

    /** The clock value at {@code windowStart}, extrapolated back from the current clock by the game-time delta. */
    public static long clockAtWindowStart(long clockNow, long gameNow, long windowStart) {
        // Assumes the clock and game time advance at the same rate since windowStart.
        return clockNow - (gameNow - windowStart);
    }

    /** The moon phase index (0..7) for a clock value. */
    public static int moonPhaseIndex(long clock) {
        return (int) Math.floorMod(Math.floorDiv(clock, 24_000L), 8L);
    }

    /**
     * A member's departure tick: hashed per member, at least a tenth of {@code lengthTicks} after
     * {@code windowStart} and before its end.
     */
    public static long departureTick(long base, int member, long windowStart, long lengthTicks) {
        // Departure lands in [start + length/10, start + length). For a length of 1000 that is
        // ticks 1100 to 1999 after a start of 1000.
        long earliest = lengthTicks / 10L;
        long span = Math.max(1L, lengthTicks - earliest);
        int offset = EcologyHash.toBoundedInt(
                stream(base, STREAM_DEPARTURE + member), (int) Math.min(span, Integer.MAX_VALUE));
        return windowStart + earliest + offset;
    }

    /** Whether a member has departed by {@code now}; a negative departure tick never departs. */
    public static boolean hasDeparted(long departureTick, long now) {
        return departureTick >= 0L && departureTick <= now;
    }

    /** {@code visitTicks} scaled by {@code lifetimeScale}, clamped to {@code [1, periodTicks]}. */
    public static long lifetimeTicks(long visitTicks, long periodTicks, double lifetimeScale) {
        // A visit of 1000 ticks at scale 1.5 gives 1500, capped at periodTicks, with a floor of 1
        // tick.
        return Math.max(1L, Math.min(periodTicks, Math.round(visitTicks * lifetimeScale)));
    }

    /** The reveal span in ticks, using the maximum lifetime scale. */
    public static long revealSpanTicks(long visitTicks, long periodTicks, double maxLifetimeScale) {
        return lifetimeTicks(visitTicks, periodTicks, maxLifetimeScale);
    }

    /** Member {@code member}'s catch bit in the per-window bitmask. */
    public static long bit(int member) {
        // Only meaningful for members 0 to 63, because Java masks the shift count, so bit(64)
        // equals bit(0).
        return 1L << member;
    }

    /** Whether member {@code member} has been caught in {@code mask}. False for members past capacity. */
    public static boolean isCaught(long mask, int member) {
        return member >= 0 && member < MAX_TRACKED_MEMBERS && (mask & bit(member)) != 0L;
    }

    /**
     * Whether all of the first {@code count} members in {@code mask} are caught. A window with no
     * members is never depleted.
     */
    public static boolean isDepleted(long mask, int count) {
        if (count <= 0) {
            return false;
        }
        // At 64 or more members the full mask is -1, because 1L << 64 would wrap to 1. Only the
        // first 64 members count toward depletion.
        long all = count >= MAX_TRACKED_MEMBERS ? -1L : (1L << count) - 1L;
        return (mask & all) == all;
    }
}
