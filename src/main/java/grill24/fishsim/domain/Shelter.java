package grill24.fishsim.domain;

import java.util.List;

/**
 * A place a fish can be sent to and hold at. Only the nose anchor exists: one mouth, which the fish
 * touches with its nose while facing along the heading.
 */
public final class Shelter {

    /** An entry point of a shelter, in local coordinates. */
    public record Mouth(float centerL, float centerY, float centerD) {
    }

    private final List<Mouth> mouths;
    private final float headingL, headingD;
    private final float holdSeconds;
    private final Object key;

    private Shelter(List<Mouth> mouths, float headingL, float headingD, float holdSeconds, Object key) {
        this.mouths = mouths;
        this.headingL = headingL;
        this.headingD = headingD;
        this.holdSeconds = holdSeconds;
        this.key = key;
    }

    /**
     * A point the fish noses into, facing (headingL, headingD). The heading need not be unit
     * length; a zero or non-finite heading falls back to +L.
     */
    public static Shelter noseAnchor(float l, float y, float d, float headingL, float headingD,
            float holdSeconds, Object key) {
        // The squares are summed in double so large float components do not overflow to infinity.
        // For example, (3, 4) gives len 5 and a heading of (0.6, 0.8).
        float len = (float) StrictMath.sqrt((double) headingL * headingL + (double) headingD * headingD);
        float hl = 1f, hd = 0f;
        // A NaN length fails the comparison and an infinite one fails the finite check, so both
        // keep the +L fallback.
        if (len > 1.0e-6f && Float.isFinite(len)) {
            hl = headingL / len;
            hd = headingD / len;
        }
        // A negative hold becomes 0, and a NaN or infinite hold also becomes 0.
        float hold = Float.isFinite(holdSeconds) ? Math.max(0f, holdSeconds) : 0f;
        return new Shelter(List.of(new Mouth(l, y, d)), hl, hd, hold, key);
    }

    /** The mouths; mouth 0 is the anchor point. */
    public List<Mouth> mouths() {
        return mouths;
    }

    /** Unit facing of a fish holding here, L part. */
    public float headingL() {
        return headingL;
    }

    /** Unit facing of a fish holding here, D part. */
    public float headingD() {
        return headingD;
    }

    /** How long a fish holds once it arrives. */
    public float holdSeconds() {
        return holdSeconds;
    }

    /** The caller's key; trigger events carry it. */
    public Object key() {
        return key;
    }
}
