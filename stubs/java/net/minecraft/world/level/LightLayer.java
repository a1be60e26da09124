// Stand-in for Minecraft's LightLayer: light from the sky or from glowing blocks.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
