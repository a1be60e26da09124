package grill24.fishtastic.client.ambient;

import grill24.fishsim.core.Locomotion;
import grill24.fishtastic.ecology.EcologyHash;
import grill24.fishtastic.school.VisitShape;

/**
 * How ambient fish group: a chunk's roster slots are shared out among groups, each group takes its
 * size and spacing from the species' visit shape, and its members get ids and offsets hashed from the
 * group's id.
 */
public final class AmbientGroups {
    /** Roster slots each group stands for. */
    private static final int SLOTS_PER_GROUP = 4;
    /**
     * Separate salts keep the size, member-id and offset hashes of the same group apart. Changing
     * any one reshuffles every ambient group.
     */
    private static final long SALT_SIZE = 0x5A1E5L;
    private static final long SALT_MEMBER = 0x3E3BE8L;
    private static final long SALT_OFFSET = 0x0FF5E7L;

    private AmbientGroups() {
    }

    /** The shape a species' group takes with this locomotion (only free swimmers school). */
    public static VisitShape shapeFor(VisitShape profileShape, Locomotion locomotion) {
        return VisitShape.allowedFor(profileShape, locomotion);
    }

    /** How many groups a chunk with this many roster slots holds. */
    public static int groupSlots(int allowance) {
        // Rounds up. One to four slots give 1 group, five give 2, and zero gives 0.
        return (allowance + SLOTS_PER_GROUP - 1) / SLOTS_PER_GROUP;
    }

    /** A group's size: hashed within its shape's range, and never more than the chunk's allowance. */
    public static int size(long groupId, VisitShape shape, int allowance) {
        // The upper bound is at least 1, and the lower bound is pulled down to it, so the range is
        // never empty. A 3-to-8 shape with allowance 5 gives bounds 3 and 5.
        int most = Math.max(1, Math.min(shape.maxMembers(), allowance));
        int least = Math.min(shape.minMembers(), most);
        return least + EcologyHash.toBoundedInt(EcologyHash.mix(groupId ^ SALT_SIZE), most - least + 1);
    }

    /** Member {@code i}'s id (member 0 is the group's own roster id). */
    public static long memberId(long groupId, int i) {
        return EcologyHash.mix(groupId ^ EcologyHash.mix(SALT_MEMBER + i));
    }

    /** The mean size of a group of this shape. */
    public static double meanMembers(VisitShape shape) {
        // Uses the shape's full range, without the allowance clamp applied in size().
        return (shape.minMembers() + shape.maxMembers()) / 2.0;
    }

    /** Spacing between members, in body lengths. */
    public static float spacingLengths(VisitShape shape) {
        return shape.spacing();
    }

    /** Whether members swim with one heading. */
    public static boolean sharedHeading(VisitShape shape) {
        return shape == VisitShape.SCHOOL;
    }

    /** A unit value in [0, 1) for one axis of one placement attempt of a fish. */
    public static double offsetUnit(long fishId, int attempt, int axis) {
        // The salt 3*attempt + axis, with axis 0 to 2, is distinct for every pair. Attempt 1, axis
        // 2 uses SALT_OFFSET + 5.
        return EcologyHash.toUnitDouble(EcologyHash.mix(fishId ^ EcologyHash.mix(SALT_OFFSET + 3L * attempt + axis)));
    }
}
