package grill24.fishsim.companion;

import java.util.List;
import java.util.Locale;

/**
 * Dev switches of the companion behaviour, set by name from the dev command. One instance may be
 * shared by every {@link CompanionAgent} of a client.
 */
public final class CompanionTunables {

    /** Switch names, in the order {@link #describe()} lists them. */
    public static final List<String> DEV_SWITCHES =
            List.of("perch", "moods", "dance", "emotes", "anchoredPredatorDuckSeconds");

    private static final float DEFAULT_DUCK_SECONDS = 2f;

    /** Settle on a perch when the owner stands still. */
    boolean perch = true;
    /** React to weather, day part, warmth and home with a mood. */
    boolean moods = true;
    /** Dance while music plays. */
    boolean dance = true;
    /** Produce emote beats. */
    boolean emotes = true;
    /** How long an anchored companion stays ducked after a threat shows; 0 never ducks. */
    float anchoredPredatorDuckSeconds = DEFAULT_DUCK_SECONDS;

    /** Set a switch from a typed word: on/off (true/false) or, for the seconds, a number 0..60. */
    public boolean set(String name, String value) {
        // The seconds switch takes a number rather than a word, so it is handled first; a word
        // such as "on" fails the parse and the call returns false.
        if (name.equals("anchoredPredatorDuckSeconds")) {
            try {
                float seconds = Float.parseFloat(value);
                // Written as a negated range so that NaN, for which every comparison is false, is
                // refused too; "Infinity" parses but fails the range.
                if (!(seconds >= 0f && seconds <= 60f)) return false;
                anchoredPredatorDuckSeconds = seconds;
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        String v = value.toLowerCase(Locale.ROOT);
        boolean on = v.equals("on") || v.equals("true");
        // Any word other than on/off/true/false is refused before a switch is touched.
        if (!on && !v.equals("off") && !v.equals("false")) return false;
        switch (name) {
            case "perch" -> perch = on;
            case "moods" -> moods = on;
            case "dance" -> dance = on;
            case "emotes" -> emotes = on;
            // An unknown name is refused here, after the word passed, and nothing is set.
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Every switch back to its default. */
    public void reset() {
        // Must match the field defaults above, or reset and a fresh instance would disagree.
        perch = moods = dance = emotes = true;
        anchoredPredatorDuckSeconds = DEFAULT_DUCK_SECONDS;
    }

    /** One line: {@code name=value} per switch. */
    public String describe() {
        return String.format(Locale.ROOT, "perch=%s moods=%s dance=%s emotes=%s anchoredPredatorDuckSeconds=%s",
                onOff(perch), onOff(moods), onOff(dance), onOff(emotes), anchoredPredatorDuckSeconds);
    }

    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }
}
