package grill24.fishsim.core;

/**
 * One fish as the engine sees it.
 *
 * @param length body length in blocks
 * @param mirrored whether the model is drawn mirrored
 * @param species host species id, carried for the renderer
 * @param speedScale multiplier on the locomotion's cruise speed
 */
public record FishSpec(float length, Locomotion locomotion, boolean mirrored, int species,
        ShelterUse shelterUse, float speedScale) {

    /** A spec at the locomotion's normal cruise speed. */
    public FishSpec(float length, Locomotion locomotion, boolean mirrored, int species, ShelterUse shelterUse) {
        // A scale of 1 is the normal cruise; FlockEngine treats a non-finite or non-positive scale
        // as 1.
        this(length, locomotion, mirrored, species, shelterUse, 1f);
    }
}
