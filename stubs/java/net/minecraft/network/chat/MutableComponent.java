// Stand-in for Minecraft's MutableComponent: chat text with a colour and appended parts.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final StringBuilder text;
    private ChatFormatting colour;
    private int rgb = -1;

    MutableComponent(String text) {
        this.text = new StringBuilder(text);
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        this.colour = formatting;
        return this;
    }

    public MutableComponent withColor(int rgb) {
        this.rgb = rgb;
        return this;
    }

    public MutableComponent append(Component other) {
        // Flattens the other part into this text and drops its colour, where the game keeps it as
        // a separately styled sibling.
        text.append(other.getString());
        return this;
    }

    public MutableComponent append(String other) {
        text.append(other);
        return this;
    }

    public ChatFormatting colour() {
        return colour;
    }

    /** The colour set by {@link #withColor}, or -1. */
    public int rgb() {
        return rgb;
    }

    @Override
    public String getString() {
        return text.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
