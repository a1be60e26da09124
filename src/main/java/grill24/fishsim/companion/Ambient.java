package grill24.fishsim.companion;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * What the owner's surroundings are like this tick.
 *
 * @param place plain-string tokens of the place (biome id, "#" biome tags, "zone:" and "dim:" tokens...),
 *              matched against {@link Habitat#homes()}
 * @param temperature biome temperature; below 0.15 it snows
 * @param dayPart null where the day does not cycle
 * @param moonPhase 0 (full moon) to 7
 * @param warmth nearest warm blocks (fire, lava, lit campfires), nearest first
 * @param darkness 0 fully lit to 1 pitch dark
 */
public record Ambient(Set<String> place, float temperature, Weather weather, @Nullable DayPart dayPart,
                      int moonPhase, List<Vec> warmth, float darkness) {

    public enum Weather {
        CLEAR,
        RAIN,
        THUNDER,
        SNOW
    }

    public enum DayPart {
        DAWN,
        DAY,
        DUSK,
        NIGHT
    }

    public Ambient {
        // Copies so later changes to the caller's collections do not leak in; null elements are
        // rejected.
        place = Set.copyOf(place);
        Objects.requireNonNull(weather);
        warmth = List.copyOf(warmth);
    }

    /** Fully lit. */
    public Ambient(Set<String> place, float temperature, Weather weather, @Nullable DayPart dayPart, int moonPhase,
                   List<Vec> warmth) {
        // Darkness 0.
        this(place, temperature, weather, dayPart, moonPhase, warmth, 0f);
    }

    public Ambient withDarkness(float darkness) {
        // Only this path clamps darkness to [0, 1]; the canonical constructor takes it as given.
        return new Ambient(place, temperature, weather, dayPart, moonPhase, warmth,
                Math.max(0f, Math.min(1f, darkness)));
    }
}
