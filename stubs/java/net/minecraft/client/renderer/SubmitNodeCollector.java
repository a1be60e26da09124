// Stand-in for Minecraft's SubmitNodeCollector: takes what a frame submits to draw; here it draws nothing and counts item models.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    private int models;

    /**
     * Drops the renderer; Minecraft calls it when drawing.
     */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    /** Counts one item model submitted. */
    public void submitItem(PoseStack poseStack) {
        models++;
    }

    /** How many item models this frame submitted. */
    public int submittedItems() {
        return models;
    }

    /** Writes the vertices of custom geometry, in the frame of the pose it is given. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
