package grill24.fishtastic.school;

/**
 * A surface breach in the swim-forward frame (L = heading, Y = up, D = lateral): a cubic
 * run-in from the start state to the exit point, a launch at 60 degrees into a parabola under
 * constant gravity, then a glide whose speed decays while the fish sinks back down. Immutable;
 * {@link #sample} computes every tick's point and attitude from the planned values.
 */
public final class SurfaceJumpArc {
    static final double GRAVITY = 0.0245;
    static final double LAUNCH_PITCH_DEG = 60.0;

    /** Shortest and longest run-in, in ticks. */
    static final double MIN_RUN_IN_TICKS = 6.0;
    static final double MAX_RUN_IN_TICKS = 24.0;
    static final double GLIDE_TICKS = 16.0;

    /** Glide speed falls to this fraction over {@link #GLIDE_TICKS} - the angled sink. */
    static final double GLIDE_END_FRACTION = 0.25;

    /** Post-glide descent decays at this rate per tick. */
    static final double DIVE_DECAY = 0.35;
    /** Base breach apex, before the length bonus. */
    static final double MIN_APEX = 0.25;
    /** Extra apex per block of length. */
    static final double APEX_PER_LENGTH = 0.5;

    /** Animation beat rate during the run-in. */
    static final double RUN_IN_BEAT = 2.5;

    static final double FLIGHT_BEAT = 0.6;
    static final double GLIDE_BEAT = 2.0;
    public static final float COMMIT_DISTANCE = 1.2F;
    public static final float COMMIT_DEPTH = 1.0F;
    private static final double YAW_MIN_SPEED = 0.01;

    private final double startL;
    private final double startY;
    private final double startD;
    private final double startVelL;
    private final double startVelY;
    private final double startVelD;
    private final double endL;
    private final double endY;
    private final double endD;
    private final double headL;
    private final double headD;
    private final double cruiseSpeed;
    private final double liftSpeed;
    private final double runIn;
    private final double tGlide;
    private final double tEnd;
    private final double glideDecay;
    private final double headingYaw;

    private SurfaceJumpArc(double startL, double startY, double startD,
                           double startVelL, double startVelY, double startVelD,
                           double endL, double endY, double endD, double headL, double headD,
                           double apex, double reach, double runInScale) {
        this.startL = startL;
        this.startY = startY;
        this.startD = startD;
        this.startVelL = startVelL;
        this.startVelY = startVelY;
        this.startVelD = startVelD;
        this.endL = endL;
        this.endY = endY;
        this.endD = endD;
        this.headL = headL;
        this.headD = headD;
        // Vertical launch speed that rises exactly apex blocks under GRAVITY (v^2 = 2gh). For
        // example, apex 0.5 gives sqrt(0.0245), about 0.157 per tick.
        this.liftSpeed = StrictMath.sqrt(2.0 * GRAVITY * apex);
        // Horizontal speed at the 60 degree launch is lift / tan(60), about 0.577 * lift, times
        // reach. For example, lift 0.157 at reach 1 gives about 0.091 per tick.
        this.cruiseSpeed = reach * liftSpeed / StrictMath.tan(StrictMath.toRadians(LAUNCH_PITCH_DEG));

        // Run-in length from distance and mean entry->exit speed.
        double chord = StrictMath.sqrt(
            (endL - startL) * (endL - startL) + (endY - startY) * (endY - startY) + (endD - startD) * (endD - startD)
        );
        double startSpeed = StrictMath.sqrt(startVelL * startVelL + startVelY * startVelY + startVelD * startVelD);
        // Distance over the mean of entry speed and launch speed, times the scale. For example, a
        // chord of 3 blocks at speeds 0.1 and 0.2 gives 2*3/0.3 = 20 ticks before scaling.
        double runInTicks = 2.0 * chord / (startSpeed + StrictMath.hypot(cruiseSpeed, liftSpeed)) * runInScale;
        // A zero chord or NaN speeds still land in [6, 24] only when the quotient is finite.
        this.runIn = StrictMath.max(MIN_RUN_IN_TICKS, StrictMath.min(MAX_RUN_IN_TICKS, runInTicks));

        // Flight lasts the rise-and-fall time 2 * lift / g, so the parabola returns to endY
        // exactly at tGlide.
        this.tGlide = runIn + 2.0 * liftSpeed / GRAVITY;
        this.tEnd = tGlide + GLIDE_TICKS;
        // Rate k such that exp(-k * GLIDE_TICKS) equals GLIDE_END_FRACTION: ln 4 / 16, about
        // 0.0866 per tick.
        this.glideDecay = -StrictMath.log(GLIDE_END_FRACTION) / GLIDE_TICKS;
        // Yaw uses -D so that a positive lateral heading gives a negative angle. sample uses the
        // same convention.
        this.headingYaw = StrictMath.toDegrees(StrictMath.atan2(-headD, headL));
    }

    /**
     * @param apex       breach apex above the exit point (blocks).
     * @param reach      scale on the horizontal launch speed.
     * @param runInScale scale on the run-in duration, before clamping.
     */
    public static SurfaceJumpArc of(double startL, double startY, double startD,
                                    double startVelL, double startVelY, double startVelD,
                                    double endL, double endY, double endD,
                                    double headL, double headD, double apex, double reach, double runInScale) {
        return new SurfaceJumpArc(
            startL, startY, startD, startVelL, startVelY, startVelD,
            endL, endY, endD, headL, headD, apex, reach, runInScale
        );
    }

    /** Apex height: the larger of height above the (non-negative) depth and the length-based minimum, capped. */
    public static double apexFor(double height, double depth, double length, double maxHeight) {
        double apex = StrictMath.max(height - StrictMath.max(0.0, depth), MIN_APEX + APEX_PER_LENGTH * length);
        return StrictMath.min(apex, maxHeight);
    }

    /** Horizontal air distance a breach of this apex covers at unit reach (blocks). */
    public static double airReach(double apex) {
        double lift = StrictMath.sqrt(2.0 * GRAVITY * apex);
        // Equals cruise speed at reach 1 times flight time. It must stay in step with the
        // constructor and the flight span.
        return lift / StrictMath.tan(StrictMath.toRadians(LAUNCH_PITCH_DEG)) * 2.0 * lift / GRAVITY;
    }

    public double durationTicks() {
        return tEnd;
    }

    public double exitTick() {
        return runIn;
    }

    public double entryTick() {
        return tGlide;
    }

    public double surfaceSpeed() {
        return cruiseSpeed;
    }

    public double headingL() {
        return headL;
    }

    public double headingD() {
        return headD;
    }

    public double headingYaw() {
        return headingYaw;
    }

    /** Glide speed at the end of the arc. */
    public double endSpeed() {
        return cruiseSpeed * GLIDE_END_FRACTION;
    }

    /**
     * Horizontal (L, D) point where the arc leaves the water, or, if {@code entry}, where it
     * lands back in it at the end of the flight.
     */
    public double[] crossing(boolean entry) {
        // Horizontal distance flown between exit and entry. There is no horizontal drag in flight,
        // so the distance is speed times duration.
        double s = entry ? cruiseSpeed * (tGlide - runIn) : 0.0;
        return new double[] { endL + headL * s, endD + headD * s };
    }

    /**
     * The path at tick {@code tau}, in the swim-forward frame (L = swim heading, Y = up).
     *
     * @return {@code out}: L, Y and D position, pitch (degrees; 0 = level), yaw (degrees),
     *         takeoff blend (0 to 1) and accumulated animation beat.
     */
    public double[] sample(double tau, double[] out) {
        // Ticks past the end are held at the final glide state rather than extrapolated.
        tau = StrictMath.min(tau, tEnd);
        if (tau < 0.0) {
            // Before the run-in: extrapolate along the start velocity.
            out[0] = startL + startVelL * tau;
            out[1] = startY + startVelY * tau;
            out[2] = startD + startVelD * tau;
            out[3] = 0.0;
            out[4] = headingYaw;
            out[5] = 0.0;
            out[6] = 0.0;
        } else if (tau < runIn) {
            // Run-in: cubic Hermite from the start state to the exit point, leaving at launch velocity.
            double u = tau / runIn;
            // Tangent terms are scaled by runIn because u runs over 0..1 while the velocities are
            // per tick.
            double h00 = h00(u); double h10 = h10(u) * runIn; double h01 = h01(u); double h11 = h11(u) * runIn;

            double horizL = cruiseSpeed * headL;
            double horizD = cruiseSpeed * headD;
            double posL = h00 * startL + h10 * startVelL + h01 * endL + h11 * horizL;
            double posY = h00 * startY + h10 * startVelY + h01 * endY + h11 * liftSpeed;
            double posD = h00 * startD + h10 * startVelD + h01 * endD + h11 * horizD;

            // Derivatives with respect to tau: the position basis divides by runIn and the tangent
            // basis loses its runIn factor. At u=1 the velocity is exactly the launch velocity.
            double dH00 = dh00(u) / runIn; double dH10 = dh10(u); double dH01 = dh01(u) / runIn; double dH11 = dh11(u);
            double velL = dH00 * startL + dH10 * startVelL + dH01 * endL + dH11 * horizL;
            double velY = dH00 * startY + dH10 * startVelY + dH01 * endY + dH11 * liftSpeed;
            double velD = dH00 * startD + dH10 * startVelD + dH01 * endD + dH11 * horizD;

            out[0] = posL;
            out[1] = posY;
            out[2] = posD;
            double horizontal = StrictMath.hypot(velL, velD);
            double take = smoother(u);
            // Pitch is faded in by a smootherstep so the fish starts level and reaches full launch
            // pitch only at exit.
            out[3] = take * StrictMath.toDegrees(StrictMath.atan2(velY, horizontal));
            // Below this speed atan2 is unstable, so the fixed heading yaw is used instead.
            out[4] = horizontal < YAW_MIN_SPEED ? headingYaw : StrictMath.toDegrees(StrictMath.atan2(-velD, velL));
            out[5] = take;
            // Integral of a beat rate that ramps linearly from 0 to RUN_IN_BEAT. At u=1 it equals
            // RUN_IN_BEAT * runIn / 2, which is the offset the later phases continue from.
            out[6] = RUN_IN_BEAT * runIn * u * u * 0.5;
        } else if (tau < tGlide) {
            double t = tau - runIn;
            out[0] = endL + headL * cruiseSpeed * t;
            out[1] = endY + liftSpeed * t - 0.5 * GRAVITY * t * t;
            out[2] = endD + headD * cruiseSpeed * t;
            out[3] = StrictMath.toDegrees(StrictMath.atan2(liftSpeed - GRAVITY * t, cruiseSpeed));
            out[4] = headingYaw;
            out[5] = 1.0;
            out[6] = RUN_IN_BEAT * runIn * 0.5 + FLIGHT_BEAT * t;
        } else {
            double t = tau - tGlide;
            double speedFactor = StrictMath.exp(-glideDecay * t);
            double diveFactor = StrictMath.exp(-DIVE_DECAY * t);
            // Distance flown plus the integral of the decaying glide speed, so L and D stay
            // continuous at tGlide.
            double s = cruiseSpeed * (tGlide - runIn) + cruiseSpeed / glideDecay * (1.0 - speedFactor);
            out[0] = endL + headL * s;
            // The descent starts at speed liftSpeed, mirroring the launch, and decays toward a
            // total drop of liftSpeed / DIVE_DECAY.
            out[1] = endY - liftSpeed / DIVE_DECAY * (1.0 - diveFactor);
            out[2] = endD + headD * s;
            out[3] = StrictMath.toDegrees(StrictMath.atan2(-liftSpeed * diveFactor, cruiseSpeed * speedFactor));
            out[4] = headingYaw;
            out[5] = 1.0;
            // Each phase adds its integrated beat to the previous total, so the beat never jumps
            // between phases.
            out[6] = RUN_IN_BEAT * runIn * 0.5 + FLIGHT_BEAT * (tGlide - runIn)
                + GLIDE_BEAT * (1.0 - speedFactor) / glideDecay;
        }

        return out;
    }

    /** Hash of the inputs and derived speeds that define the path. */
    int fingerprint() {
        // This covers only the start, end, speeds and run-in. Heading and glide values are left
        // out.
        int h = Double.hashCode(startL);
        h = 31 * h + Double.hashCode(startY);
        h = 31 * h + Double.hashCode(startD);
        h = 31 * h + Double.hashCode(startVelL);
        h = 31 * h + Double.hashCode(startVelY);
        h = 31 * h + Double.hashCode(startVelD);
        h = 31 * h + Double.hashCode(endL);
        h = 31 * h + Double.hashCode(endY);
        h = 31 * h + Double.hashCode(endD);
        h = 31 * h + Double.hashCode(cruiseSpeed);
        h = 31 * h + Double.hashCode(liftSpeed);
        h = 31 * h + Double.hashCode(runIn);
        return h;
    }

    // Cubic Hermite basis functions and their derivatives.
    private static double h00(double u) { return 2.0 * u * u * u - 3.0 * u * u + 1.0; }
    private static double h10(double u) { return u * u * u - 2.0 * u * u + u; }
    private static double h01(double u) { return -2.0 * u * u * u + 3.0 * u * u; }
    private static double h11(double u) { return u * u * u - u * u; }
    private static double dh00(double u) { return 6.0 * u * u - 6.0 * u; }
    private static double dh10(double u) { return 3.0 * u * u - 4.0 * u + 1.0; }
    private static double dh01(double u) { return -6.0 * u * u + 6.0 * u; }
    private static double dh11(double u) { return 3.0 * u * u - 2.0 * u; }
    private static double smoother(double u) { return u * u * u * (u * (6.0 * u - 15.0) + 10.0); }
}
