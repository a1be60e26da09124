package grill24.fishsim.core;

/** How a fish reacts to a nearby watcher. */
public enum ShelterUse {
    /** No reaction. */
    NONE,
    /** Drifts toward the watcher, curious. */
    VISITOR,
    /** Sprints away from the watcher. */
    SKITTISH,
    /** Holds still and faces the watcher. */
    LURKER
}
