// Stand-in for Minecraft's ItemStackRenderState: the item model resolved for one stack, ready to submit.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public class ItemStackRenderState {
    /** A flat item model: one pixel thick, one block square, centred on the origin. */
    private static final AABB FLAT_ITEM = new AABB(-0.5, -0.5, -1 / 32.0, 0.5, 0.5, 1 / 32.0);

    private ItemStack stack = ItemStack.EMPTY;
    private ItemDisplayContext displayContext = ItemDisplayContext.NONE;

    public void clear() {
        stack = ItemStack.EMPTY;
        displayContext = ItemDisplayContext.NONE;
    }

    void set(ItemStack stack, ItemDisplayContext displayContext) {
        this.stack = stack;
        this.displayContext = displayContext;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public ItemStack stack() {
        return stack;
    }

    public ItemDisplayContext displayContext() {
        return displayContext;
    }

    public AABB getModelBoundingBox() {
        // Every non-empty stack gets one flat box; Minecraft's comes from the resolved model.
        return isEmpty() ? new AABB(0, 0, 0, 0, 0, 0) : FLAT_ITEM;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        collector.submitItem(poseStack);
    }

    /** One layer of the resolved model. */
    public static class LayerRenderState {
    }
}
