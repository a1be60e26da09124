package grill24.fishtastic.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

/** The uniform blocks a pipeline binds when it draws, by name. */
public final class FishtasticOutlineUboRegistry {
    private static final Map<RenderPipeline, Map<String, GpuBuffer>> BLOCKS = new HashMap<>();

    private FishtasticOutlineUboRegistry() {
    }

    public static void register(RenderPipeline pipeline, String uboName, GpuBuffer buffer) {
        BLOCKS.computeIfAbsent(pipeline, p -> new HashMap<>()).put(uboName, buffer);
    }
}
