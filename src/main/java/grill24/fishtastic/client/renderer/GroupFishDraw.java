package grill24.fishtastic.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import grill24.fishsim.core.FlockEngine;
import grill24.fishtastic.client.ambient.AmbientFishFade;
import grill24.fishtastic.data.FishAnimationConfig;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Shared per-fish sorting, culling, posing and submitting for the engine-driven group renderers.
 */
public final class GroupFishDraw {
    private GroupFishDraw() {}

    /** Insertion-sorts {@code order[0..n)} so {@code depth} descends: farthest-from-camera first,
     * closest last. Tie-breaking is stable, so coincident depths keep a fixed index order. */
    public static void backToFront(float[] depth, int[] order, int n) {
        for (int k = 1; k < n; k++) {
            int i = order[k];
            int at = k;
            // Strict less-than leaves equal depths in place, which keeps the sort stable.
            while (at > 0 && depth[order[at - 1]] < depth[i]) {
                order[at] = order[at - 1];
                at--;
            }
            order[at] = i;
        }
    }

    /** Submits fish {@code i} without a leap; see the overload taking {@code jump}. */
    public static boolean submit(PoseStack poses, SubmitNodeCollector nodes, ClientLevel level, Camera camera,
                                 double originX, double originY, double originZ, FlockEngine engine, int i,
                                 FishAnimationConfig anim, ItemStack stack, ItemStackRenderState item, float fade,
                                 @Nullable Matrix4f frozenPose, float frameTime, Random poseRandom) {
        return submit(poses, nodes, level, camera, originX, originY, originZ, engine, i, anim, stack, item,
                fade, frozenPose, frameTime, null, poseRandom);
    }

    /**
     * Submits fish {@code i}: chunk and frustum culled, posed by {@code frozenPose} when given or
     * by the swim pose otherwise, with the ambient fade when {@code fade < 1}. The fish is offset
     * by {@code jump} (a {@code {dx,dy,dz}} block offset) only when it has no {@code frozenPose};
     * {@code null} means no leap. Returns whether the fish was drawn.
     */
    public static boolean submit(PoseStack poses, SubmitNodeCollector nodes, ClientLevel level, Camera camera,
                                 double originX, double originY, double originZ, FlockEngine engine, int i,
                                 FishAnimationConfig anim, ItemStack stack, ItemStackRenderState item, float fade,
                                 @Nullable Matrix4f frozenPose, float frameTime, float @Nullable [] jump, Random poseRandom) {
        final Vec3 cam = camera.position();
        // A leap offset applies only to a live fish; a frozen pose already holds its final
        // position.
        final boolean live = frozenPose == null && jump != null;
        double px = originX + (frozenPose != null ? frozenPose.m30()
                : engine.renderX[i] + (live ? jump[0] : 0.0f));
        double py = originY + (frozenPose != null ? frozenPose.m31()
                : engine.renderY[i] + (live ? jump[1] : 0.0f));
        double pz = originZ + (frozenPose != null ? frozenPose.m32()
                : engine.renderZ[i] + (live ? jump[2] : 0.0f));
        // The culling box is twice the fish length on each side, but never under one block, so
        // short fish are not culled while partly in view.
        double reach = Math.max(1.0, engine.lengths[i] * 2.0);
        // Fish over unloaded chunks are skipped, since their light and surroundings cannot be
        // read.
        if (!level.hasChunkAt(BlockPos.containing(px, py, pz))) return false;
        if (!camera.getCullFrustum().isVisible(new AABB(px - reach, py - reach, pz - reach,
                px + reach, py + reach, pz + reach))) return false;
        poses.pushPose();
        // Translating by origin minus camera keeps the pose numbers small and relative to the
        // view.
        poses.translate(originX - cam.x, originY - cam.y, originZ - cam.z);
        if (frozenPose != null) {
            poses.mulPose(frozenPose);
        } else {
            // Live fish take the swim pose; any leap is passed through as well.
            GroupFishPose.apply(poses, engine, anim, i, frameTime, 0.0f, 0.0f, 0.0f, jump, poseRandom);
        }
        // The render state is refilled for this stack on every call, so one state object can be
        // reused across fish.
        FishRenderMedium.resolve(Minecraft.getInstance().getItemModelResolver(), item, stack, true);
        if (fade < 1.0f) {
            // The fade is applied after the model is resolved because it needs the model's
            // bounding box.
            AmbientFishFade.apply(poses, fade, anim, item.getModelBoundingBox());
        }
        // Light is sampled at the fish's own block, including any leap offset.
        int light = LevelRenderer.getLightCoords(level, BlockPos.containing(px, py, pz));
        item.submit(poses, nodes, light, OverlayTexture.NO_OVERLAY, 0);
        // Every pushPose here is matched by a pop before returning true; the early returns happen
        // before the push.
        poses.popPose();
        return true;
    }
}
