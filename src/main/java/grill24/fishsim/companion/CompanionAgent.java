package grill24.fishsim.companion;

import grill24.fishsim.core.Locomotion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SplittableRandom;

import org.jetbrains.annotations.Nullable;

/**
 * One companion fish with its owner, driven by one {@link #tick} per client tick. It follows at a
 * short offset per party slot (slot 0 leads, ahead on the right), bobs per {@link Locomotion},
 * settles on its {@link PerchBody} perch once the owner has stood still for a while, and reads the
 * {@link Ambient}, its {@link Habitat} and what is {@link Nearby} into a {@link PoseHint} and
 * {@link Emote} beats. The same constructor arguments and calls give the same state: all randomness
 * comes from the seed and trigonometry goes through {@link StrictMath}.
 */
public final class CompanionAgent {

    /** A mood the surroundings put a companion in, or the dev command forces. */
    public enum Mood {
        COLD(PoseHint.SHIVER),
        WARM(PoseHint.MILD),
        GLUM(PoseHint.DROOP),
        GLEE(PoseHint.GLEE),
        SLEEPY(PoseHint.SLEEPY),
        MOON(PoseHint.MOON_GAZE);

        private final PoseHint hint;

        Mood(PoseHint hint) {
            this.hint = hint;
        }

        public PoseHint hint() {
            return hint;
        }

        /** The mood of a dev-command name (cold, warm, glum, glee, sleepy, moon), null for "off"; throws otherwise. */
        public static @Nullable Mood byName(String name) {
            // Locale.ROOT keeps the upper-casing independent of the default locale; an unknown
            // name makes valueOf throw IllegalArgumentException.
            return name.equals("off") ? null : valueOf(name.toUpperCase(Locale.ROOT));
        }
    }

    /**
     * What is near the owner this tick: a world point each, or null when absent.
     *
     * @param threat a hostile mob, a cat or a predator
     * @param treat food in reach, such as a dropped fish item
     * @param partner a scene partner: another companion
     * @param music a playing jukebox or note block
     * @param feature a companion feature such as placed water, a torch or a campfire
     */
    public record Nearby(@Nullable Vec threat, @Nullable Vec treat, @Nullable Vec partner, @Nullable Vec music,
                         @Nullable Vec feature) {
        public static final Nearby NONE = new Nearby(null, null, null, null, null);
    }

    /** Follow point per party slot: right, up and forward of the owner's eye, in blocks. */
    private static final double[][] OFFSETS = {{0.8, -0.3, 0.4}, {-0.8, -0.5, -0.3}, {0.0, -0.6, -1.1}};
    /** Per Locomotion in declaration order: share of the gap closed per tick, bob (blocks), bob rate (rad/tick). */
    private static final double[] FOLLOW_RATE = {0.18, 0.1, 0.06, 0.14, 1.0};
    private static final double[] BOB = {0.06, 0.04, 0.1, 0, 0};
    private static final double[] BOB_RATE = {0.15, 0.08, 0.05, 0, 0};
    private static final double MAX_SPEED = 0.8, SNAP_DISTANCE = 16, GRAVITY = 0.04;
    /** The owner stands while it moves less than STILL_SPEED a tick, and unseats a perched fish above LEAVE_SPEED. */
    private static final double STILL_SPEED = 0.02, LEAVE_SPEED = 0.12;
    /** Standing ticks before a fish of stillness 0.5 settles on its perch. */
    private static final int PERCH_TICKS = 100;
    private static final double WARM_NEAR = 3;
    private static final float SNOW_BELOW = 0.15f, DARK_SLEEP = 0.85f, GLUM_BELOW = 0.75f;
    /** Away at least this long, a return home is a homecoming; sooner, a splash. */
    private static final int HOME_AWAY_TICKS = 600;
    private static final int HURT_TICKS = 40, DROWSY_TICKS = 600, GROUND_TICKS = 200, TUMBLE_TICKS = 20;

    private final int slot;
    private final Locomotion locomotion;
    private final float length;
    private final long seed;
    private final Temperament speciesTemperament;
    private final CompanionTunables tunables;
    private final SplittableRandom random;
    private final double bobPhase;
    private final PerchBody.Slot perchSlot;
    private final List<Emote> emotes = new ArrayList<>();

    private Temperament temperament;
    private long ticks;
    private @Nullable Vec lastOwner;
    private Vec position = Vec.ZERO, velocity = Vec.ZERO;
    private float yawDeg;
    private int stillTicks, awayTicks;
    private boolean perched, onFloor, steaming, wasHome;
    private @Nullable Mood forced, mood;
    private PoseHint hint = PoseHint.NONE;
    private @Nullable Vec lookTarget;
    private int hurtTicks, drowsyTicks, groundTicks, tumbleTicks, duckTicks;

    /** A companion with its own default {@link CompanionTunables}. */
    public CompanionAgent(int slot, Locomotion locomotion, float length, long seed, Temperament temperament) {
        this(slot, locomotion, length, seed, temperament, new CompanionTunables());
    }

    /**
     * @param slot party slot 0-2; slot 0 leads
     * @param length rendered body length, in blocks
     * @param temperament the species' own temperament
     * @param tunables dev switches, possibly shared by the whole party
     */
    public CompanionAgent(int slot, Locomotion locomotion, float length, long seed, Temperament temperament,
                          CompanionTunables tunables) {
        this.slot = slot;
        this.locomotion = locomotion;
        this.length = length;
        this.seed = seed;
        this.speciesTemperament = temperament;
        this.temperament = temperament;
        this.tunables = tunables;
        this.random = new SplittableRandom(seed);
        // The first draw from the seed; adding a draw before it shifts every later random value.
        this.bobPhase = random.nextDouble() * 2 * Math.PI;
        this.perchSlot = PerchBody.slotFor(slot, length);
    }

    /**
     * Advance one client tick; the first tick places the fish at its follow point.
     *
     * @param owner the owner's feet
     * @param eye the owner's eye
     * @param ownerYawDeg the owner's body yaw in degrees, 0 facing +z
     */
    public void tick(Vec owner, Vec eye, float ownerYawDeg, Ambient ambient, Habitat habitat, Nearby nearby) {
        ticks++;
        emotes.clear();
        // Horizontal movement only; the first tick counts as standing.
        double moved = lastOwner == null ? 0
                : StrictMath.hypot(owner.x() - lastOwner.x(), owner.z() - lastOwner.z());
        lastOwner = owner;
        stillTicks = moved < STILL_SPEED ? stillTicks + 1 : 0;
        // Perching is settled before moving so that move sees this tick's state.
        perch(moved);
        move(owner, eye, ownerYawDeg);
        boolean home = habitat.atHome(ambient);
        react(ambient, habitat, home, nearby);
        emote(home);
        // Timers count down after react and emote, so a timer set to 40 shows its effect for 40
        // ticks.
        hurtTicks = down(hurtTicks);
        drowsyTicks = down(drowsyTicks);
        groundTicks = down(groundTicks);
        tumbleTicks = down(tumbleTicks);
        duckTicks = down(duckTicks);
    }

    /** An anchored fish cannot swim, so it always rides; the others settle once the owner stands. */
    private void perch(double moved) {
        // Grounded or tumbling overrides everything, even an anchored fish.
        if (tumbleTicks > 0 || groundTicks > 0) perched = false;
        else if (locomotion == Locomotion.ANCHORED) perched = true;
        else if (perched) perched = tunables.perch && moved <= LEAVE_SPEED;
        else perched = tunables.perch && stillTicks >= perchDelay();
    }

    /** A stiller fish settles sooner: 150 standing ticks at stillness 0, 50 at 1. */
    private int perchDelay() {
        // At stillness 0.5 this gives 100 ticks; stillness of 1.5 or more gives 0 or less and
        // perches at once.
        return Math.round(PERCH_TICKS * (1.5f - temperament.stillness()));
    }

    private void move(Vec owner, Vec eye, float ownerYawDeg) {
        boolean floor = !perched && (locomotion == Locomotion.BENTHIC || groundTicks > 0);
        Vec target;
        if (perched) {
            target = PerchBody.anchor(perchSlot, eye, ownerYawDeg);
        } else {
            double[] o = OFFSETS[Math.floorMod(slot, OFFSETS.length)];
            // A bigger fish keeps further out, a nuzzler closer in; a jittery one wanders more.
            double spread = (1 + length * 0.5) * (temperament.nuzzle() ? 0.7 : 1);
            double wander = 0.03 * temperament.jitter();
            target = PerchBody.offset(eye, ownerYawDeg, o[0] * spread, o[1], o[2] * spread)
                    .add((random.nextDouble() - 0.5) * wander, 0, (random.nextDouble() - 0.5) * wander);
            // A floor fish sits at the owner's feet height and does not bob.
            target = floor ? new Vec(target.x(), owner.y(), target.z()) : target.add(0, bob(), 0);
        }
        Vec previous = position;
        if (perched || ticks == 1 || position.distance(target) > SNAP_DISTANCE) {
            // A perched fish sits on its perch; the perch layer parents it to the body.
            if (!perched) previous = target;
            position = target;
        } else if (tumbleTicks > 0) {
            velocity = new Vec(velocity.x() * 0.9, velocity.y() - GRAVITY, velocity.z() * 0.9);
            position = position.add(velocity);
            // A tumble never falls below the owner's feet.
            if (position.y() < owner.y()) position = new Vec(position.x(), owner.y(), position.z());
        } else {
            Vec step = target.sub(position).scale(FOLLOW_RATE[locomotion.ordinal()]);
            double speed = step.length();
            // The step is capped at MAX_SPEED blocks per tick.
            position = position.add(speed > MAX_SPEED ? step.scale(MAX_SPEED / speed) : step);
        }
        velocity = position.sub(previous);
        onFloor = (floor || tumbleTicks > 0) && position.y() - owner.y() < 0.05;
        if (perched) yawDeg = ownerYawDeg;
        else if (StrictMath.hypot(velocity.x(), velocity.z()) > 0.01)
            yawDeg = (float) StrictMath.toDegrees(StrictMath.atan2(-velocity.x(), velocity.z()));
    }

    /** Vertical bob per locomotion; an irregular fish's rhythm drifts. */
    private double bob() {
        int i = locomotion.ordinal();
        // A fully regular fish has no drift; at regularity 0 the phase swings by up to 2 radians.
        double drift = (1 - temperament.regular()) * 2 * StrictMath.sin(ticks * 0.031);
        return BOB[i] * StrictMath.sin(ticks * BOB_RATE[i] + bobPhase + drift);
    }

    /** Pick the pose hint: forced mood, flinch, duck, then what is near, then the mood. */
    private void react(Ambient ambient, Habitat habitat, boolean home, Nearby near) {
        steaming = false;
        Mood natural = tunables.moods ? moodOf(ambient, habitat, home) : null;
        mood = forced != null ? forced : drowsyTicks > 0 ? Mood.SLEEPY : natural;
        // A guard watches a threat; any other anchored fish ducks for a while.
        if (near.threat() != null && locomotion == Locomotion.ANCHORED && !temperament.guard()) {
            // Seconds to ticks at 20 a second; set again every tick a threat is present, so the
            // duck lasts that long after the threat goes.
            duckTicks = Math.round(tunables.anchoredPredatorDuckSeconds * 20);
        }
        lookTarget = null;
        // The order of this chain is the priority.
        if (forced != null) hint = forced.hint();
        else if (hurtTicks > 0 || tumbleTicks > 0) hint = PoseHint.DIP;
        else if (duckTicks > 0) hint = PoseHint.DUCK;
        else if (near.threat() != null) look(PoseHint.WATCH, near.threat());
        else if (near.music() != null && tunables.dance) look(PoseHint.DANCE, near.music());
        else if (near.treat() != null) look(PoseHint.BEG, near.treat());
        else if (near.partner() != null) look(PoseHint.GLEE, near.partner());
        else if (mood != null) hint = mood.hint();
        else if (near.feature() != null) look(PoseHint.TILT, near.feature());
        else hint = PoseHint.NONE;
    }

    private void look(PoseHint hint, Vec target) {
        this.hint = hint;
        lookTarget = target;
    }

    /** The mood the surroundings put this fish in, or null when it is at ease. */
    private @Nullable Mood moodOf(Ambient a, Habitat h, boolean home) {
        boolean cold = a.weather() == Ambient.Weather.SNOW || a.temperature() < SNOW_BELOW;
        boolean rain = a.weather() == Ambient.Weather.RAIN || a.weather() == Ambient.Weather.THUNDER;
        boolean warm = false;
        // Warmth is measured from the fish, not the owner.
        for (Vec w : a.warmth()) warm |= w.distance(position) <= WARM_NEAR;
        // A cold-water fish by a fire, or a hot one in the rain away from home, wilts and steams.
        if (warm && h.climate() == Habitat.Climate.COLD || rain && h.climate() == Habitat.Climate.HOT && !home) {
            steaming = true;
            return Mood.GLUM;
        }
        if (warm) return Mood.WARM;
        if (cold && h.climate() != Habitat.Climate.COLD && !home) return Mood.COLD;
        boolean night = a.dayPart() == Ambient.DayPart.NIGHT;
        if (night && a.moonPhase() == 0 && h.fullMoon() > 1f) return Mood.MOON;
        // A fish that likes the night stays awake through it.
        if ((night || a.darkness() > DARK_SLEEP) && h.hour(Ambient.DayPart.NIGHT) <= 1f) return Mood.SLEEPY;
        return h.comfort(a) < GLUM_BELOW ? Mood.GLUM : null;
    }

    /** Beats on a per-fish cadence while a hint lasts, and one on coming home. */
    private void emote(boolean home) {
        // ticks > 1 stops a fish that starts at home from beating on its first tick.
        if (home && !wasHome && ticks > 1) {
            beat(awayTicks >= HOME_AWAY_TICKS ? Emote.Kind.HOMECOMING : Emote.Kind.SPLASH, 0f);
        }
        awayTicks = home ? 0 : awayTicks + 1;
        wasHome = home;
        // seed & 63 shifts the cadence by 0 to 63 ticks per fish, so a party does not beat in
        // step.
        long t = ticks + (seed & 63);
        switch (hint) {
            // A tune stepping through the 25 note pitches by fifths from a seeded start.
            case DANCE -> {
                // The pitch index steps by 7 every 10 ticks, modulo 25, scaled to 0..1: seed 0 at
                // t = 10 gives 7/24.
                if (t % 10 == 0) beat(Emote.Kind.NOTE, Math.floorMod(seed + t / 10 * 7, 25) / 24f);
            }
            case SLEEPY -> {
                if (t % 40 == 0) beat(Emote.Kind.SNORE, 0f);
            }
            case SHIVER -> {
                if (t % 30 == 0) beat(Emote.Kind.FROST, 0f);
            }
            case MOON_GAZE -> {
                if (t % 40 == 0) beat(Emote.Kind.GLINT, 0f);
            }
            case DROOP -> {
                if (t % 80 == 0) beat(Emote.Kind.SIGH, 0f);
            }
            default -> {
            }
        }
        // Offset by 15 so steam does not land on the same tick as frost beats.
        if (steaming && t % 30 == 15) beat(Emote.Kind.STEAM, 0f);
    }

    private void beat(Emote.Kind kind, float pitch) {
        // With emotes off the beats are dropped, but cadences and timers run on unchanged.
        if (tunables.emotes) emotes.add(new Emote(kind, position, pitch));
    }

    private static int down(int ticks) {
        return ticks > 0 ? ticks - 1 : 0;
    }

    // Dev hooks.

    /** Hold this mood whatever the surroundings; null lets go. */
    public void forceMood(@Nullable Mood mood) {
        forced = mood;
    }

    /** The owner was hurt: flinch for two seconds. */
    public void hurt() {
        hurtTicks = HURT_TICKS;
    }

    /** Sleepy for thirty seconds. */
    public void drowse() {
        drowsyTicks = DROWSY_TICKS;
    }

    /** Down on the ground by the owner's feet for ten seconds. */
    public void ground() {
        groundTicks = GROUND_TICKS;
        // stillTicks is reset so the fish does not settle on its perch the moment the ground time
        // ends.
        tumbleTicks = stillTicks = 0;
        perched = false;
    }

    /** Onto the perch now. */
    public void climb() {
        groundTicks = tumbleTicks = 0;
        perched = true;
    }

    /** Off the perch with a hop, falling to the owner's feet. */
    public void tumble() {
        tumbleTicks = TUMBLE_TICKS;
        groundTicks = stillTicks = 0;
        perched = false;
        // The hop is a fixed upward 0.2 that keeps the horizontal motion.
        velocity = new Vec(velocity.x(), 0.2, velocity.z());
    }

    /** Wear this temperament; null goes back to the species' own. */
    public void setTemperament(@Nullable Temperament temperament) {
        this.temperament = temperament == null ? speciesTemperament : temperament;
    }

    /** The dev switches this companion reads; set them by name with {@link CompanionTunables#set}. */
    public CompanionTunables tunables() {
        return tunables;
    }

    // Read-outs, valid after a tick.

    /** World position; on the perch, the perch point. */
    public Vec position() {
        return position;
    }

    /** Movement over the last tick, in blocks. */
    public Vec velocity() {
        return velocity;
    }

    /** Heading in degrees, 0 facing +z; the owner's yaw while perched. */
    public float yawDeg() {
        return yawDeg;
    }

    public PoseHint poseHint() {
        return hint;
    }

    /** The forced, drowsy or surroundings mood; null when at ease. */
    public @Nullable Mood mood() {
        return mood;
    }

    public Temperament temperament() {
        return temperament;
    }

    /** What the fish looks at, or null. */
    public @Nullable Vec lookTarget() {
        return lookTarget;
    }

    public boolean perched() {
        return perched;
    }

    /** The perch this fish takes when it settles. */
    public PerchBody.Slot perchSlot() {
        return perchSlot;
    }

    /** On the ground: a benthic walker, or a grounded or landed fish. */
    public boolean onFloor() {
        return onFloor;
    }

    /** The beats of the last tick. */
    public List<Emote> emotes() {
        // A copy, since the list is cleared at the start of the next tick.
        return List.copyOf(emotes);
    }
}
