// Stand-in for Minecraft's ChatFormatting: the text colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GOLD,
    GRAY,
    GREEN,
    RED
}
