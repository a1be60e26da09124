package grill24.fishtastic.client;

/** A screen element that says what it is to a screen reader. */
public interface Narrated {
    /**
     * The text a screen reader speaks for this element.
     */
    String narration();
}
