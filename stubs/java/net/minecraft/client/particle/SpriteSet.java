// Stand-in for Minecraft's SpriteSet: the sprites of one particle type's animation.
package net.minecraft.client.particle;

public interface SpriteSet {
}
