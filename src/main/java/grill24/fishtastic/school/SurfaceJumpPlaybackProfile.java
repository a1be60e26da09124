package grill24.fishtastic.school;

/**
 * Playback timing for a surface jump: how fast presentation time advances through a
 * {@link SurfaceJumpArc}. The cinematic profile slows down around the apex of the flight.
 */
public enum SurfaceJumpPlaybackProfile {
    NORMAL,
    LEGENDARY_CINEMATIC;

    public static final double LEGENDARY_MIN_RATE = 0.22;
    public static final double LEGENDARY_SLOW_START = 0.38;
    public static final double LEGENDARY_SLOW_END = 0.62;
    public static final double NORMAL_BREACH_HEIGHT = 0.5;
    public static final double LEGENDARY_BREACH_HEIGHT = 1.25;
    public static final double LEGENDARY_REACH_SCALE = 1.5;

    public double breachHeight() {
        return this == NORMAL ? NORMAL_BREACH_HEIGHT : LEGENDARY_BREACH_HEIGHT;
    }

    public double reachScale() {
        return this == NORMAL ? 1.0 : LEGENDARY_REACH_SCALE;
    }

    public double rate(SurfaceJumpArc arc, double sourceTime) {
        if (this == NORMAL) {
            return 1.0;
        }
        double exit = arc.exitTick();
        double flight = arc.entryTick() - exit;
        // Rates apply only strictly inside the flight. Run-in and glide always play at 1.
        if (sourceTime <= exit || sourceTime >= arc.entryTick() || flight <= 0.0) {
            return 1.0;
        }
        double progress = (sourceTime - exit) / flight;
        if (progress < LEGENDARY_SLOW_START) {
            // Eases from 1 down to LEGENDARY_MIN_RATE over the first 38% of flight, holds there
            // through 62%, then eases back up.
            return 1.0 + (LEGENDARY_MIN_RATE - 1.0) * smoothstep(progress / LEGENDARY_SLOW_START);
        }
        if (progress <= LEGENDARY_SLOW_END) {
            return LEGENDARY_MIN_RATE;
        }
        return LEGENDARY_MIN_RATE
            + (1.0 - LEGENDARY_MIN_RATE)
            * smoothstep((progress - LEGENDARY_SLOW_END) / (1.0 - LEGENDARY_SLOW_END));
    }

    /** Ticks needed to play the whole arc, or {@code ceiling + 1} if it takes more than {@code ceiling}. */
    public int presentationTicks(SurfaceJumpArc arc, int ceiling) {
        double source = 0.0;
        int ticks = 0;
        // ceiling bounds the loop even if the rates would stall. Every rate is at least 0.22, so
        // progress is always positive.
        while (source < arc.durationTicks() && ticks < ceiling) {
            // The last step is clamped so that source lands exactly on the duration.
            source = StrictMath.min(arc.durationTicks(), source + rate(arc, source));
            ticks++;
        }
        return source >= arc.durationTicks() ? ticks : ceiling + 1;
    }

    private static double smoothstep(double t) {
        t = StrictMath.max(0.0, StrictMath.min(1.0, t));
        return t * t * (3.0 - 2.0 * t);
    }
}
