// Stand-in for Minecraft's BlockAndTintGetter: a view of the world that tints can read.
package net.minecraft.client.renderer.block;

public interface BlockAndTintGetter {
}
