package grill24.fishtastic.client.ambient;

import com.mojang.blaze3d.vertex.PoseStack;

import grill24.fishtastic.data.FishAnimationConfig;

import net.minecraft.world.phys.AABB;

/** Fades an ambient fish in or out: item models have no alpha, so it shrinks about its model's centre. */
public final class AmbientFishFade {
    private AmbientFishFade() {
    }

    public static void apply(PoseStack poses, float fade, FishAnimationConfig anim, AABB box) {
        // Clamped to 0 to 1. At 0 the fish collapses to a point; at 1 it keeps its full size.
        float scale = Math.max(0.0F, Math.min(1.0F, fade));
        float cx = (float) ((box.minX + box.maxX) / 2.0);
        float cy = (float) ((box.minY + box.maxY) / 2.0);
        float cz = (float) ((box.minZ + box.maxZ) / 2.0);
        // Translate, scale, then translate back, so the fish shrinks toward the box centre rather
        // than the model origin. A box from 0 to 1 shrinks toward 0.5.
        poses.translate(cx, cy, cz);
        poses.scale(scale, scale, scale);
        poses.translate(-cx, -cy, -cz);
    }
}
