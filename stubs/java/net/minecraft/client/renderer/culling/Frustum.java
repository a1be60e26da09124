// Stand-in for Minecraft's Frustum: the part of the world the camera sees; the stand-in sees everything.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
