package grill24.fishsim.companion;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * How a companion carries itself: its rhythm, how close it keeps and how it meets a threat.
 *
 * @param name lower-case id, as the dev command names it
 * @param stillness 0 to 1; a stiller fish settles on a perch sooner and, above 0.8, dances slowly
 * @param nuzzle keeps close to its owner and dances gently
 * @param regular 1 for a steady rhythm; below 1 the bob drifts off-beat
 * @param jitter scale of the wander noise; above 1.3 with an irregular rhythm the dance wobbles
 * @param guard watches a threat instead of ducking from it, and dances stiffly
 */
public record Temperament(String name, float stillness, boolean nuzzle, float regular, float jitter, boolean guard) {

    /**
     * BASELINE is kept out of ALL, so byName checks it separately.
     */
    public static final Temperament BASELINE = new Temperament("baseline", 0.5f, false, 1f, 1f, false);
    public static final Temperament CALM = new Temperament("calm", 0.9f, false, 1f, 0.5f, false);
    public static final Temperament NUZZLER = new Temperament("nuzzler", 0.6f, true, 1f, 0.8f, false);
    public static final Temperament SKITTISH = new Temperament("skittish", 0.2f, false, 0.6f, 1.6f, false);
    public static final Temperament GUARDIAN = new Temperament("guardian", 0.7f, false, 1f, 0.7f, true);

    /** Every temperament but {@link #BASELINE}. */
    public static final List<Temperament> ALL = List.of(CALM, NUZZLER, SKITTISH, GUARDIAN);

    /** The temperament with this name, including "baseline"; null when there is none. */
    public static @Nullable Temperament byName(String name) {
        // Called on the constant's name, so a null argument returns null instead of throwing;
        // matching is case-sensitive.
        if (BASELINE.name.equals(name)) return BASELINE;
        for (Temperament t : ALL) {
            if (t.name.equals(name)) return t;
        }
        return null;
    }
}
