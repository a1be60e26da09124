package grill24.fishsim.companion;

/** The body language a companion shows this tick; the renderer eases its pose toward it. */
public enum PoseHint {
    /** Neutral: no tilt, pitch, shiver or retract. */
    NONE,
    /** Leans toward the look target. */
    WATCH,
    /** A curious sideways tilt. */
    TILT,
    /** Rolls and pitches to the beat, in the rhythm of its temperament. */
    DANCE,
    /** Wide happy rolls. */
    GLEE,
    /** Slow sway with the nose sinking. */
    SLEEPY,
    /** Nose up toward a treat. */
    BEG,
    /** Nose slightly up: content. */
    MILD,
    /** Nose high toward the moon. */
    MOON_GAZE,
    /** Nose sharply down: a flinch. */
    DIP,
    /** Nose down: glum. */
    DROOP,
    /** Trembles with cold. */
    SHIVER,
    /** An anchored fish pulls back into its base. */
    DUCK
}
