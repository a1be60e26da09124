package grill24.fishtastic.ecology;

/**
 * Pure observation geometry: whether a subject lies in the look cone, whether it is within range,
 * and how far a hold has progressed. The server accepts a wider cone than the client shows
 * ({@link #SERVER_CONE_HALF_ANGLE_DEG} versus {@link #CLIENT_CONE_HALF_ANGLE_DEG}). A degenerate
 * direction fails closed.
 */
public final class ObservationRules {

    /** The client cone's half-angle. */
    public static final double CLIENT_CONE_HALF_ANGLE_DEG = 3.0;
    /** The server cone's half-angle — wider than the client cone. */
    public static final double SERVER_CONE_HALF_ANGLE_DEG = 8.0;
    /** The subject radius the client cone is widened by. */
    public static final double FISH_RADIUS = 0.5;
    /** In-cone ticks required to complete a hold (~1 s). */
    public static final int HOLD_TICKS = 20;
    /** Absence ticks within one hold that are forgiven. */
    public static final int HOLD_GRACE_TICKS = 4;
    /** Minimum ticks between resends for one subject. */
    public static final int RESEND_COOLDOWN_TICKS = 200;
    /** The base observation range. */
    public static final double MAX_RANGE = 96.0;
    /** Slack past {@code MAX_RANGE}. */
    public static final double RANGE_SLACK = 6.0;
    /** The ambient subject's extra position tolerance. */
    public static final double AMBIENT_POSITION_SLACK = 20.0;
    /** The visit subject's extra position tolerance. */
    public static final double VISIT_POSITION_SLACK = 3.0;
    /** Tolerance in ticks applied to both ends of a lifespan by {@link #lifespanPresent}. */
    public static final long LIFESPAN_CLOCK_TOLERANCE_TICKS = 100L;
    public static final int MIN_INTERVAL_TICKS = 20;

    private ObservationRules() {
    }

    /**
     * Exact angle between look and direction-to-subject, in degrees. A degenerate vector yields 180°,
     * which no cone admits.
     */
    public static double angleDeg(
            double lookX, double lookY, double lookZ,
            double toX, double toY, double toZ
    ) {
        double lookLength = Math.sqrt(lookX * lookX + lookY * lookY + lookZ * lookZ);
        double toLength = Math.sqrt(toX * toX + toY * toY + toZ * toZ);
        // Near-zero vectors return 180 degrees instead of dividing by zero, and no cone up to 180
        // degrees minus the widening admits that.
        if (lookLength < 1.0e-9 || toLength < 1.0e-9) {
            return 180.0;
        }
        double cos = (lookX * toX + lookY * toY + lookZ * toZ) / (lookLength * toLength);
        // The cosine is clamped because rounding can push it just outside [-1, 1], where acos
        // returns NaN.
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cos))));
    }

    /**
     * The angle a disc of {@code radius} at {@code distance} subtends: asin(radius / distance) degrees,
     * or 90° when the distance is within the radius.
     */
    public static double subtendedDeg(double radius, double distance) {
        // At or inside the radius, asin would get a ratio of 1 or more. Ninety degrees is returned
        // in its place.
        if (distance <= radius) {
            return 90.0;
        }
        return Math.toDegrees(Math.asin(radius / distance));
    }

    /**
     * Whether the look vector passes within {@code halfAngleDeg} of the subject, widened by the
     * subject's subtended angle. A subject within {@code radius} is accepted outright.
     */
    public static boolean inCone(
            double lookX, double lookY, double lookZ,
            double toX, double toY, double toZ,
            double halfAngleDeg, double radius
    ) {
        double distance = Math.sqrt(toX * toX + toY * toY + toZ * toZ);
        // A viewer inside the subject's radius passes at any look direction, including a zero look
        // vector.
        if (distance <= radius) {
            return true;
        }
        return angleDeg(lookX, lookY, lookZ, toX, toY, toZ)
                <= halfAngleDeg + subtendedDeg(radius, distance);
    }

    /** The client's cone. */
    public static boolean clientCone(
            double lookX, double lookY, double lookZ,
            double toX, double toY, double toZ
    ) {
        return inCone(lookX, lookY, lookZ, toX, toY, toZ, CLIENT_CONE_HALF_ANGLE_DEG, FISH_RADIUS);
    }

    /** The server's acceptance cone, with {@code radiusSlack} as the subject radius. */
    public static boolean serverCone(
            double lookX, double lookY, double lookZ,
            double toX, double toY, double toZ,
            double radiusSlack
    ) {
        return inCone(
                lookX, lookY, lookZ, toX, toY, toZ,
                SERVER_CONE_HALF_ANGLE_DEG, radiusSlack);
    }

    /** Whether {@code distance} is within {@link #MAX_RANGE} plus {@link #RANGE_SLACK} and {@code positionSlack}. */
    public static boolean inRange(double distance, double positionSlack) {
        // For an ambient subject the limit is 96 + 6 + 20, which is 122 blocks.
        return distance <= MAX_RANGE + RANGE_SLACK + positionSlack;
    }

    /**
     * Whether {@code now} lies inside the lifespan, widened on both ends by
     * {@link #LIFESPAN_CLOCK_TOLERANCE_TICKS}.
     */
    public static boolean lifespanPresent(long arrivalTick, long departureTick, long now) {
        // Both ends are widened by 100 ticks, so a lifespan of [1000, 2000) is accepted for now in
        // [900, 2100).
        return now >= arrivalTick - LIFESPAN_CLOCK_TOLERANCE_TICKS
                && now < departureTick + LIFESPAN_CLOCK_TOLERANCE_TICKS;
    }

    /** Hold progress as a value in 0..1. */
    public static float progress(int heldTicks) {
        // Clamped, so held ticks past HOLD_TICKS, or negative counts, still report a value in 0 to
        // 1.
        return Math.max(0F, Math.min(1F, heldTicks / (float) HOLD_TICKS));
    }
}
