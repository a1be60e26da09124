package grill24.fishtastic.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;

import grill24.fishtastic.util.Ids;

import java.nio.ByteBuffer;

import net.minecraft.resources.Identifier;

import org.lwjgl.system.MemoryStack;

/**
 * Owns the Fishtastic black outline effect: the shared outline pipeline with a fixed black
 * color and full opacity. The parameters never change, so they are written once and there is
 * no per-frame upload.
 */
public final class FishtasticBlackOutlineEffect {
    private static final Identifier PIPELINE_ID = Ids.of("fishtastic", "pipeline/gui_item_black_outline");

    // Constant draw-time parameters. RGB is black and opacity full; this effect never varies.
    private static final float COLOR_R = 0.0f;
    private static final float COLOR_G = 0.0f;
    private static final float COLOR_B = 0.0f;
    private static final float FALLOFF = 0.0f;
    private static final float OPACITY = 1.0f;
    private static final float WIDTH = 0.5f; // dilation width in pixels

    private static RenderPipeline pipeline;
    private static GpuBuffer paramsBuffer;

    private FishtasticBlackOutlineEffect() {}

    public static RenderPipeline getOrCreatePipeline() {
        // Building the pipeline and registering its params buffer happen together, so the buffer
        // is registered only once.
        if (pipeline == null) {
            pipeline = FishtasticRenderPipelines.createOutlinePipeline(PIPELINE_ID);
            FishtasticOutlineUboRegistry.register(pipeline, "BasicOutlineParams", getOrCreateParamsBuffer());
        }
        return pipeline;
    }

    private static GpuBuffer getOrCreateParamsBuffer() {
        if (paramsBuffer == null) paramsBuffer = buildParamsBuffer();
        return paramsBuffer;
    }

    /**
     * Allocates and writes the std140 {@code BasicOutlineParams} UBO with the constant
     * black-outline parameters.
     */
    private static GpuBuffer buildParamsBuffer() {
        final int uboSize = FishtasticRenderPipelines.OUTLINE_PARAMS_UBO_SIZE;
        // The copy-destination usage is required because the parameters are written through a
        // command encoder after creation.
        GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "Gear Black Outline Params", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, uboSize);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The field order must match the shader's std140 BasicOutlineParams block; moving a
            // put shifts every later offset.
            ByteBuffer data = Std140Builder.onStack(stack, uboSize)
                    .putVec4(COLOR_R, COLOR_G, COLOR_B, OPACITY) // offset 0: color and opacity
                    .putFloat(FALLOFF) // offset 16
                    .putFloat(OPACITY) // offset 20
                    .putFloat(WIDTH) // offset 24: dilation width (see WIDTH)
                    .putFloat(0.0f) // offset 28
                    .putInt(0) // offset 32
                    .putFloat(0.0f) // offset 36
                    .putFloat(0.0f) // offset 40
                    .putFloat(0.0f) // offset 44
                    .get();
            // The buffer is filled inside the stack frame because the staged data lives on the
            // MemoryStack and is freed when it closes.
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), data);
        }
        return buffer;
    }
}
