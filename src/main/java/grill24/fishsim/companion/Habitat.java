package grill24.fishsim.companion;

import java.util.Map;
import java.util.Set;

/**
 * Where a species belongs and what it likes, from its fish profile.
 *
 * @param homes place tokens of its home waters; any one in {@link Ambient#place()} means home
 * @param weather weight per weather; an unlisted weather weighs 1
 * @param hours weight per day part; an unlisted part weighs 1
 * @param fullMoon weight of a full-moon night; above 1 the fish gazes at the full moon
 */
public record Habitat(Set<String> homes, Map<Ambient.Weather, Float> weather, Map<Ambient.DayPart, Float> hours,
                      float fullMoon, Climate climate) {

    /** The climate a species is made for. */
    public enum Climate {
        HOT,
        COLD,
        TEMPERATE
    }

    /** No profile: no home, no likes, temperate. */
    public static final Habitat NONE = new Habitat(Set.of(), Map.of(), Map.of(), 1f, Climate.TEMPERATE);

    /**
     * Holds immutable copies, so later changes to the caller's collections do not reach it; the
     * copyOf calls reject null elements, keys and values.
     */
    public Habitat {
        homes = Set.copyOf(homes);
        weather = Map.copyOf(weather);
        hours = Map.copyOf(hours);
    }

    public boolean atHome(Ambient ambient) {
        for (String home : homes) {
            // A substring test, so a token matches any place that contains it; with no homes the
            // fish is never at home.
            if (ambient.place().contains(home)) return true;
        }
        return false;
    }

    /** Weight of this day part. */
    public float hour(Ambient.DayPart part) {
        return hours.getOrDefault(part, 1f);
    }

    /** How much the fish likes the weather and hour: the product of their weights. */
    public float comfort(Ambient ambient) {
        // A null day part weighs 1; for example, weather 1.5 and hour 0.5 give a comfort of 0.75.
        return weather.getOrDefault(ambient.weather(), 1f)
                * (ambient.dayPart() == null ? 1f : hour(ambient.dayPart()));
    }
}
