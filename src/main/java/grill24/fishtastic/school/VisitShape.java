package grill24.fishtastic.school;

import com.mojang.serialization.Codec;

import grill24.fishsim.core.Locomotion;
import grill24.fishsim.core.Tunables;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * How a group's members space themselves around the leader: a member-count range, a spacing
 * and a steering tunables preset.
 */
public enum VisitShape implements StringRepresentable {
    /** One fish, no group. */
    SOLITARY(1, 1, 0.0F),
    /** Two fish together. */
    PAIR(2, 2, 1.5F),
    /** Two to four fish, loosely held together without alignment. */
    LOOSE_GROUP(2, 4, 2.0F),
    /** Three to six fish schooling. */
    SCHOOL(3, 6, 1.0F);

    public static final Codec<VisitShape> CODEC = StringRepresentable.fromEnum(VisitShape::values);

    /** Smallest group size. */
    private final int minMembers;

    /** Largest group size. */
    private final int maxMembers;
    /** Member spacing. */
    private final float spacing;

    /**
     * Alignment, heading match and speed match are all zeroed, so members keep together only by
     * cohesion within 2.5 blocks.
     */
    private static final Tunables LOOSE = Tunables.GROUP
        .withAlignmentWeight(0.0F)
        .withAlignHeadingWeight(0.0F)
        .withSpeedMatchWeight(0.0F)
        .withCohesionSpeed(0.02F)
        .withNeighborRange(2.5F);

    private static final Tunables PAIRED = Tunables.GROUP
        .withAlignHeadingWeight(0.02F)
        .withCohesionSpeed(0.04F)
        .withNeighborRange(3.0F);

    VisitShape(int minMembers, int maxMembers, float spacing) {
        this.minMembers = minMembers;
        this.maxMembers = maxMembers;
        this.spacing = spacing;
    }

    public int minMembers() {
        return minMembers;
    }

    public int maxMembers() {
        return maxMembers;
    }

    public float spacing() {
        return spacing;
    }

    public Tunables tunables() {
        return switch (this) {
            // SOLITARY shares the plain GROUP preset; with one member, the neighbour terms have
            // nothing to act on.
            case SOLITARY, SCHOOL -> Tunables.GROUP;
            case PAIR -> PAIRED;
            case LOOSE_GROUP -> LOOSE;
        };
    }

    /** Schools are only for free-swimming fish; others fall back to a loose group. */
    public static VisitShape allowedFor(VisitShape shape, Locomotion locomotion) {
        // Only SCHOOL is remapped; every other shape passes through unchanged.
        if (shape == SCHOOL && locomotion != Locomotion.FREE_SWIM) {
            return LOOSE_GROUP;
        }
        return shape;
    }

    /** Default shape picked by base weight: heavier weights get larger groups. */
    public static VisitShape fallback(int baseWeight) {
        // Thresholds are inclusive: 25 or more gives SCHOOL, 8 to 24 gives LOOSE_GROUP, and
        // anything lower, including negatives, gives SOLITARY.
        if (baseWeight >= 25) {
            return SCHOOL;
        }
        if (baseWeight >= 8) {
            return LOOSE_GROUP;
        }
        return SOLITARY;
    }

    @Override
    public String getSerializedName() {
        // The serialized name is the lower-case constant name, which CODEC reads and writes.
        // Renaming a constant changes the saved data.
        return this.name().toLowerCase(Locale.ROOT);
    }
}
