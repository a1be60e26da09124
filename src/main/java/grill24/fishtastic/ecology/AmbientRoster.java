package grill24.fishtastic.ecology;

import java.util.ArrayList;
import java.util.List;

/**
 * The slotted ambient roster: a bounded number of slots per chunk, each running an independent
 * schedule of fish lifespans. The slot count grows with the usable area of the chunk.
 *
 * <p>A slot's lifespan chain is a stateless function of {@code (seed, chunkX, chunkZ, slot, index)}:
 * <ul>
 *   <li>{@code period} is the chunk's routine length ({@link Params#minPeriodTicks()}–
 *       {@link Params#maxPeriodTicks()}).</li>
 *   <li>lifespan {@code n} <i>nominally</i> spans {@code [phase + n·period, phase + (n+1)·period)};
 *       {@code phase ∈ [0, period)} staggers the slots so they don't all change at once.</li>
 *   <li>fish {@code (slot, n)} is present on {@code [arrival(n), departure(n))}, the nominal window's
 *       edges pulled inwards by a hashed jitter of up to {@code period / jitterDivisor} ticks.</li>
 * </ul>
 *
 * <p>Because arrival and departure depend only on the slot key, nothing has to be stored for two
 * sides to agree; each derives the identical lifespan independently. Pure — no Minecraft types.
 */
public final class AmbientRoster {

    /** Tunable shape of the ambient model. Slot count is area-driven; lifespan length is time-driven. */
    public record Params(
            int maxSlotsPerChunk,
            int cellsPerSlot,
            int minCells,
            int minPeriodTicks,
            int maxPeriodTicks,
            int jitterDivisor
    ) {
        public Params {
            if (maxSlotsPerChunk <= 0 || cellsPerSlot <= 0 || minCells < 0) {
                throw new IllegalArgumentException("slot sizing must be positive");
            }
            if (minPeriodTicks <= 0 || maxPeriodTicks < minPeriodTicks || jitterDivisor < 2) {
                throw new IllegalArgumentException("bad lifespan model");
            }
        }
    }

    /**
     * Default model: up to 16 slots per chunk, one slot per 64 usable cells (rounded up), none below
     * 8 cells, and a per-chunk period of 12000–24000 ticks with a jitter of up to 1/24 of the period.
     */
    public static final Params DEFAULT = new Params(16, 64, 8, 12_000, 24_000, 24);

    private static final long SALT_PERIOD = 0x0A110001L;
    private static final long SALT_PHASE = 0x0A110002L;
    private static final long SALT_ARRIVE = 0x0A110003L;
    private static final long SALT_DEPART = 0x0A110004L;
    private static final long SALT_CELL = 0x0A110005L;
    private static final long SALT_HEIGHT = 0x0A110006L;
    private static final long SALT_SPECIES = 0x0A110007L;
    private static final long SALT_RANK = 0x0A110008L;
    private static final long SALT_MIRROR = 0x0A110009L;

    private static final long GAMMA = 0x9E3779B97F4A7C15L;
    /** Golden-ratio step used to spread consecutive slots' phases around the cycle. */
    private static final double GOLDEN = 0.61803398874989484820;

    private AmbientRoster() {
    }

    /**
     * One slot's fish for one lifespan: its stable {@link #fishId id}, where it sits
     * ({@link #chunkX chunk} + {@link #slot slot} + {@link #index index}), and when it is present
     * ({@link #arrivalTick arrival}/{@link #departureTick departure}). Species, cell and height are
     * derived from the id rather than carried.
     */
    public record Lifespan(long fishId, int chunkX, int chunkZ, int slot, long index,
                           long arrivalTick, long departureTick) {
        /** True if this fish is present at {@code clock} (arrived, not yet departed). */
        public boolean presentAt(long clock) {
            return clock >= arrivalTick && clock < departureTick;
        }

        /** Position within [arrival, departure], in [0, 1]. 1.0 at a zero-length span. */
        public double phaseAt(long clock) {
            return departureTick <= arrivalTick
                    ? 1D
                    : Math.max(0D, Math.min(1D, (double) (clock - arrivalTick) / (departureTick - arrivalTick)));
        }
    }

    /**
     * Slots fielded in a chunk: the usable-terrain count, grouped {@code cellsPerSlot} to a slot
     * (rounded up), clamped to {@code [1, maxSlotsPerChunk]}; 0 for a footprint below {@code minCells}.
     */
    public static int slotCount(int usableCells, Params params) {
        if (usableCells < params.minCells()) {
            return 0;
        }
        // Ceiling division, so 65 cells with 64 per slot gives 2 slots. It is done in long so the
        // sum cannot overflow int.
        long slots = (usableCells + params.cellsPerSlot() - 1L) / params.cellsPerSlot();
        // The lower clamp only matters when minCells is 0 and usableCells is 0, because the
        // minCells check above already returns 0 for small footprints.
        return (int) Math.max(1L, Math.min(params.maxSlotsPerChunk(), slots));
    }

    /** Deterministic base hash for a (chunk, slot); all of that slot's lifespans derive their streams from it. */
    private static long slotBase(long seed, int chunkX, int chunkZ, int slot) {
        return EcologyHash.hash(seed, chunkX, chunkZ, slot, EcologyHash.SALT_AMBIENT_SLOTS);
    }

    private static long sub(long base, long salt, long k) {
        return EcologyHash.mix(EcologyHash.mix(base ^ salt) + GAMMA + k);
    }

    /** The chunk's routine length in ticks, shared by all of its slots and lifespans. */
    public static long period(long seed, int chunkX, int chunkZ, Params params) {
        // The slot key -1 gives a chunk-wide base, so period and phase are shared by every slot in
        // the chunk. Each slot's own stream comes from slotBase with slot >= 0.
        long base = EcologyHash.hash(seed, chunkX, chunkZ, -1L, EcologyHash.SALT_AMBIENT_SLOTS);
        // The +1 makes maxPeriodTicks reachable, giving 12001 possible values for the defaults.
        int span = params.maxPeriodTicks() - params.minPeriodTicks() + 1;
        return params.minPeriodTicks() + EcologyHash.toBoundedInt(sub(base, SALT_PERIOD, 0L), span);
    }

    /**
     * The slot's stagger within its period, in ticks, in [0, period): a per-chunk hashed starting
     * point plus a golden-ratio step per slot, so chunks stay desynced and slots spread over the cycle.
     */
    public static long phase(long seed, int chunkX, int chunkZ, int slot, Params params) {
        long base = EcologyHash.hash(seed, chunkX, chunkZ, -1L, EcologyHash.SALT_AMBIENT_SLOTS);
        double start = EcologyHash.toUnitDouble(sub(base, SALT_PHASE, 0L));
        // Slot 0 starts at the hashed offset, and each later slot moves about 0.618 of a cycle
        // further round. Consecutive slots therefore land far apart.
        double fraction = (start + slot * GOLDEN) % 1D;
        // The fraction is below 1, so the truncated result stays in [0, period).
        return (long) (fraction * period(seed, chunkX, chunkZ, params));
    }

    /** Stable id of slot fish {@code index} — {@code (seed, chunk, slot, index)}. */
    public static long fishId(long seed, int chunkX, int chunkZ, int slot, long index) {
        // fishId uses the bare slot base rather than a salted sub-stream. Its bits therefore
        // differ from the arrival and departure streams of the same index.
        return EcologyHash.mix(slotBase(seed, chunkX, chunkZ, slot) + GAMMA + index);
    }

    /** Slot fish {@code index}'s lifespan. Arrival and departure are each jittered inwards by a hashed amount. */
    public static Lifespan lifespan(long seed, int chunkX, int chunkZ, int slot, long index, Params params) {
        long period = period(seed, chunkX, chunkZ, params);
        long nominal = phase(seed, chunkX, chunkZ, slot, params) + index * period;
        long base = slotBase(seed, chunkX, chunkZ, slot);
        // The window is clamped to at least 1 because toBoundedInt rejects a zero bound, which a
        // period shorter than jitterDivisor would otherwise give.
        long window = Math.max(1L, period / params.jitterDivisor());
        // Arrival lands in [nominal, nominal + window). With the default model and a 12000-tick
        // period, window is 500, so arrival is at most 499 ticks late.
        long arrive = nominal + EcologyHash.toBoundedInt(sub(base, SALT_ARRIVE, index), (int) window);
        // Departure is pulled in by up to window - 1 ticks, so each lifespan ends before the next
        // one can arrive and consecutive fish never overlap. This leaves the brief gaps that
        // lifespanAt reports as null.
        long depart = nominal + period - EcologyHash.toBoundedInt(sub(base, SALT_DEPART, index), (int) window);
        return new Lifespan(fishId(seed, chunkX, chunkZ, slot, index), chunkX, chunkZ, slot, index, arrive, depart);
    }

    /** The slot's lifespan present at {@code clock}, or {@code null} in a brief gap between lifespans. */
    public static Lifespan lifespanAt(long seed, int chunkX, int chunkZ, int slot, long clock, Params params) {
        long period = period(seed, chunkX, chunkZ, params);
        // floorDiv keeps the index correct for clocks before the phase. Those give a negative
        // index rather than rounding toward zero into lifespan 0.
        long index = Math.floorDiv(clock - phase(seed, chunkX, chunkZ, slot, params), period);
        Lifespan lifespan = lifespan(seed, chunkX, chunkZ, slot, index, params);
        return lifespan.presentAt(clock) ? lifespan : null;
    }

    /** Every present lifespan across {@code slots} at {@code clock} — at most one per slot. */
    public static List<Lifespan> present(long seed, int chunkX, int chunkZ, int slots, long clock, Params params) {
        List<Lifespan> out = new ArrayList<>(slots);
        for (int slot = 0; slot < slots; slot++) {
            Lifespan lifespan = lifespanAt(seed, chunkX, chunkZ, slot, clock, params);
            if (lifespan != null) {
                out.add(lifespan);
            }
        }
        return out;
    }

    /**
     * The fish's admission rank in [0, 1), used by {@link #drawn}. Because a fish drawn at one density
     * has a rank below that density's share, every denser population is a superset of a sparser one.
     */
    public static double rank(long fishId) {
        return EcologyHash.toUnitDouble(sub(fishId, SALT_RANK, 0L));
    }

    /**
     * Whether the fish is drawn at {@code densityPercent}: its rank falls below the density's share.
     * 0% or less draws nothing, 100% or more draws everything.
     */
    public static boolean drawn(long fishId, int densityPercent) {
        if (densityPercent <= 0) {
            return false;
        }
        if (densityPercent >= 100) {
            return true;
        }
        // The comparison is strict, so a given fish is admitted at every density from some
        // threshold upward. A denser population always includes every fish of a sparser one.
        return rank(fishId) < densityPercent / 100D;
    }

    /** The fish's home column in {@code [0, columnCount)}, from its own stream. */
    public static int homeColumn(long fishId, int columnCount) {
        return EcologyHash.toBoundedInt(sub(fishId, SALT_CELL, 0L), Math.max(1, columnCount));
    }

    /** The fish's height as a fraction in [0, 1), from its own stream. */
    public static double heightFraction(long fishId) {
        return EcologyHash.toUnitDouble(sub(fishId, SALT_HEIGHT, 0L));
    }

    /** The fish's species position in [0, 1), from its own stream, used to pick among weighted species. */
    public static double speciesUnit(long fishId) {
        return EcologyHash.toUnitDouble(sub(fishId, SALT_SPECIES, 0L));
    }

    /** The fish's facing, from its own stream — whether it is mirrored. */
    public static boolean mirrored(long fishId) {
        // Takes the low bit of the mixed stream, so roughly half of all fish face each way.
        return (sub(fishId, SALT_MIRROR, 0L) & 1L) != 0;
    }
}
