// Stand-in for Minecraft's CharacterEvent: a character typed on the keyboard.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
