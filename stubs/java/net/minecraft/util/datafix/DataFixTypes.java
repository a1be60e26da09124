// Stand-in for Minecraft's DataFixTypes: which upgrader saved data goes through (the stand-in upgrades nothing).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
