// Stand-in for Minecraft's NarratedElementType: the parts of what the screen reader says about a screen.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
