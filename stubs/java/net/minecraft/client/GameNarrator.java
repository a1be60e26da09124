// Stand-in for Minecraft's GameNarrator: the screen reader; here it records what it would say.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GameNarrator {
    private final List<String> spoken = new ArrayList<>();

    public void saySystemNow(Component message) {
        sayNow(message.getString());
    }

    public void sayNow(String message) {
        // Records every message even with narration off; Minecraft's narrator speaks only when the
        // narrator option allows it.
        spoken.add(message);
    }

    /** Everything said so far, oldest first. */
    public List<String> spoken() {
        return spoken;
    }
}
