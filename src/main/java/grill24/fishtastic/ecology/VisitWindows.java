package grill24.fishtastic.ecology;

/**
 * Deterministic open/closed visit-window clock for rare fish spawn hosting.
 *
 * <p>Given a world {@code seed}, a chunk {@code (x, z)}, and a game tick, a chunk either hosts a
 * rare-fish encounter ("window") or it does not. There is no per-chunk host counter and no
 * mutable "is open" flag: openness is a pure function of the coordinate + tick, so the same chunk
 * hosts the same windows in a given world on every run, and the answer can be re-derived at any
 * time from scratch.
 *
 * <h3>Model</h3>
 *
 * <p>Time is cut into fixed-length <em>periods</em> of {@link Params#periodTicks()} game ticks.
 * At most one window is hostable per period: a deterministic per-(seed, chunk) <em>phase</em>,
 * uniform in {@code [0, periodTicks)}, offsets the period grid so different chunks are out of
 * phase. Within a period the window is <em>hostable</em> with a deterministic
 * per-(seed, chunk, period) <em>activity roll</em> at probability {@link Params#visitChance()} — a
 * pure hash, so the verdict is reproducible for the whole period.
 *
 * <p>A hostable window is <em>hosted</em> only when nothing regional suppresses it: active windows
 * in chunks within {@link Params#suppressionRadiusChunks()} may outrank it, where outranking is a
 * total order over the window set — a deterministic per-window 64-bit <em>rank</em> plus a
 * lexicographic {@code (x, z, index)} tie-break. Ranks are deterministic and every window's inputs
 * are immutable, so the question "who outranks me" has the same answer at every instant.
 *
 * <p>All entry points are pure: no state, no randomness, no time inputs beyond the tick.
 */
public final class VisitWindows {

    /**
     * Visit-window parameters; {@link #DEFAULT} holds the standard values.
     *
     * @param periodTicks             game ticks per open/closed period.
     * @param visitTicks              how long an <em>opened</em> window stays open; necessarily
     *                                {@code > 0}, and also {@code <= periodTicks}, so windows on
     *                                one chunk never overlap.
     * @param visitChance             probability in {@code [0, 1]} that a period is hostable.
     * @param suppressionRadiusChunks competitor radius in chunks: window W is hosted only if no
     *                                chunk within this radius of W's chunk has a window that is
     *                                active and outranks W. {@code 0} suppresses nothing.
     */
    public record Params(long periodTicks, long visitTicks, double visitChance, int suppressionRadiusChunks) {
        /**
         * Standard values: a 7200-tick period with a 6000-tick visit leaves 1200 closed ticks per
         * period, and about 2.4% of periods are hostable.
         */
        public static final Params DEFAULT = new Params(7200L, 6000L, 0.024, 2);

        public Params {
            if (periodTicks <= 0) {
                throw new IllegalArgumentException("periodTicks must be positive: " + periodTicks);
            }
            if (visitTicks <= 0 || visitTicks > periodTicks) {
                throw new IllegalArgumentException("visitTicks must be in (0, periodTicks]: " + visitTicks);
            }
            // Written as a negated range test so a NaN visitChance fails both comparisons and is
            // rejected.
            if (!(visitChance >= 0.0 && visitChance <= 1.0)) {
                throw new IllegalArgumentException("visitChance must be in [0, 1]: " + visitChance);
            }
            if (suppressionRadiusChunks < 0) {
                throw new IllegalArgumentException(
                        "suppressionRadiusChunks must be >= 0: " + suppressionRadiusChunks);
            }
        }
    }

    private VisitWindows() {}

    // ---------- phase + window geometry ----------

    /** The chunk's phase in {@code [0, periodTicks)}: where its period grid sits on the timeline. */
    public static long phase(long seed, int chunkX, int chunkZ, Params params) {
        // The last argument keeps the phase hash apart from the activity and rank hashes of the
        // same chunk.
        long hash = EcologyHash.hash(seed, chunkX, chunkZ, 0, EcologyHash.SALT_PHASE);
        // Unsigned remainder keeps a negative hash from giving a negative phase; the result is
        // always in [0, periodTicks).
        return Long.remainderUnsigned(hash, params.periodTicks());
    }

    /**
     * The window index dominating {@code gameTime}: the period containing it. Exact for every
     * tick, positive and negative (floor division).
     */
    public static long windowIndex(long seed, int chunkX, int chunkZ, long gameTime, Params params) {
        long phase = phase(seed, chunkX, chunkZ, params);
        // Floor division keeps ticks before the phase in window -1 rather than rounding toward
        // zero; with period 7200 and phase 100, tick 50 gives window -1.
        return Math.floorDiv(gameTime - phase, params.periodTicks());
    }

    /** Tick at which a window's period starts. */
    public static long windowStart(long seed, int chunkX, int chunkZ, long window, Params params) {
        // Inverse of windowIndex: windowIndex of this tick is always the given window.
        return phase(seed, chunkX, chunkZ, params) + window * params.periodTicks();
    }

    /** Tick at which a window's visit span ends; exclusive. */
    public static long windowEnd(long seed, int chunkX, int chunkZ, long window, Params params) {
        return windowStart(seed, chunkX, chunkZ, window, params) + params.visitTicks();
    }

    /** Whether {@code window} is open at {@code gameTime}: {@code [start, start + visitTicks)}. */
    public static boolean isOpenAt(long seed, int chunkX, int chunkZ, long gameTime, long window, Params params) {
        long start = windowStart(seed, chunkX, chunkZ, window, params);
        // Because visitTicks never exceeds periodTicks, at most one window per chunk is open at
        // any tick.
        return gameTime >= start && gameTime < start + params.visitTicks();
    }

    /**
     * The inclusive window-index range {@code [first, last]} whose <strong>visit spans</strong>
     * intersect {@code [fromTick, toTick)}, ascending. Empty ({@code first > last}) for an empty
     * range.
     */
    public static long[] windowsOverlapping(long seed, int chunkX, int chunkZ, long fromTick, long toTick,
            Params params) {
        return windowsOverlapping(seed, chunkX, chunkZ, fromTick, toTick, params.visitTicks(), params);
    }

    /**
     * The inclusive window-index range whose spans of length {@code spanTicks} intersect
     * {@code [fromTick, toTick)}, ascending; empty ({@code first > last}) for an empty range.
     * {@link #windowsOverlapping(long, int, int, long, long, Params)} passes the visit span.
     */
    public static long[] windowsOverlapping(long seed, int chunkX, int chunkZ, long fromTick, long toTick,
            long spanTicks, Params params) {
        long phase = phase(seed, chunkX, chunkZ, params);
        // First window whose span [start, start + spanTicks) still reaches fromTick: start must
        // exceed fromTick - spanTicks, hence the floor plus one. With phase 0, period 7200, span
        // 6000 and fromTick 7000, the result is window 0.
        long first = Math.floorDiv(fromTick - spanTicks - phase, params.periodTicks()) + 1;
        // Last window starting before the exclusive toTick; when toTick <= fromTick this falls
        // below first, giving an empty range.
        long last = Math.floorDiv(toTick - 1 - phase, params.periodTicks());
        return new long[] {first, last};
    }

    // ---------- activity (period hostable?) ----------

    /** The period-activity hash, pure in {@code (seed, x, z, window)}. */
    public static long activityHash(long seed, int chunkX, int chunkZ, long window) {
        // The window index goes into the hash, so each period gets an independent roll while the
        // verdict stays fixed for that period.
        return EcologyHash.hash(seed, chunkX, chunkZ, window, EcologyHash.SALT_VISIT_ACTIVITY);
    }

    /** Whether the window's period is hostable under {@link Params#visitChance()}. */
    public static boolean isActive(long seed, int chunkX, int chunkZ, long window, Params params) {
        // A chance of 0 never hosts; a chance of 1 hosts every period, provided the unit double is
        // below 1.
        return EcologyHash.toUnitDouble(activityHash(seed, chunkX, chunkZ, window)) < params.visitChance();
    }

    // ---------- suppression ----------

    /** The per-window rank hash used to decide which competing window wins a region. */
    public static long rank(long seed, int chunkX, int chunkZ, long window) {
        return EcologyHash.hash(seed, chunkX, chunkZ, window, EcologyHash.SALT_RANK);
    }

    /**
     * Whether window {@code a} outranks window {@code b}: compared by unsigned rank hash, with
     * coordinates and window index breaking ties so the order is total.
     */
    static boolean outranks(long seed, int ax, int az, long aWindow, int bx, int bz, long bWindow) {
        // Unsigned comparison treats the full 64-bit hash as one uniform range, so no sign bit
        // biases the order.
        int byRank = Long.compareUnsigned(rank(seed, ax, az, aWindow), rank(seed, bx, bz, bWindow));
        if (byRank != 0) {
            return byRank > 0;
        }
        // vanishingly rare tie-breaks
        if (ax != bx) {
            return ax > bx;
        }
        if (az != bz) {
            return az > bz;
        }
        // Reaching this line means both rank and chunk are equal; ordering by index still leaves
        // the order total and strict.
        return aWindow > bWindow;
    }

    /**
     * Whether the deterministic suppression rule keeps {@code window} from hosting: some active
     * window of another chunk within {@link Params#suppressionRadiusChunks()} (circular radius),
     * overlapping this window's hosted span, outranks it. Radius 0 suppresses nothing.
     */
    public static boolean isSuppressed(long seed, int chunkX, int chunkZ, long window, Params params) {
        int radius = params.suppressionRadiusChunks();
        if (radius == 0) {
            return false;
        }
        // Widened to long so squaring a large radius cannot overflow int.
        long radiusSq = (long) radius * radius;
        long from = windowStart(seed, chunkX, chunkZ, window, params);
        // The competition interval is the hosted span, which can differ from visitTicks, so
        // neighbours are tested against it and not against the plain visit span.
        long span = hostedSpanTicks(params);
        long to = from + span;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Skips the chunk itself and keeps only offsets inside the circle. With radius 2
                // that is 12 neighbours, since corners such as (2, 1) lie outside.
                if ((dx != 0 || dz != 0) && (long) dx * dx + (long) dz * dz <= radiusSq) {
                    int nx = chunkX + dx;
                    int nz = chunkZ + dz;
                    // The neighbour's windows are matched by the same span length, so two windows
                    // conflict only when their hosted spans overlap.
                    long[] range = windowsOverlapping(seed, nx, nz, from, to, span, params);
                    for (long k = range[0]; k <= range[1]; k++) {
                        // Activity is checked before rank, so an inactive neighbour never
                        // suppresses anything, whatever its rank.
                        if (isActive(seed, nx, nz, k, params)
                                && outranks(seed, nx, nz, k, chunkX, chunkZ, window)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Span length of a hosted window: the reveal span derived from the visit and period lengths. */
    public static long hostedSpanTicks(Params params) {
        // The derived span, not visitTicks, decides how long a hosted window blocks lower-ranked
        // neighbours.
        return VisitDerivation.revealSpanTicks(params.visitTicks(), params.periodTicks(), 2.0);
    }

    /** Whether {@code window} is <em>hosted</em>: hostable (active) and not suppressed. */
    public static boolean hostsVisit(long seed, int chunkX, int chunkZ, long window, Params params) {
        // Active is tested first, and the short-circuit means the neighbour scan runs only for
        // hostable windows.
        return isActive(seed, chunkX, chunkZ, window, params)
                && !isSuppressed(seed, chunkX, chunkZ, window, params);
    }
}
