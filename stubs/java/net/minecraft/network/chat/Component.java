// Stand-in for Minecraft's Component: a piece of chat text.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, translation keys as they are. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        // The args are dropped here; Minecraft keeps them for the translation.
        return new MutableComponent(key);
    }

    /** The key bound to a key mapping, shown here by the mapping's name. */
    static MutableComponent keybind(String name) {
        return new MutableComponent(name);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
