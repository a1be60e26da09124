package grill24.fishtastic.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;

/** Where a pipeline registers the uniform blocks it binds when it draws; nothing reads them back, so none is kept. */
public final class FishtasticOutlineUboRegistry {
    private FishtasticOutlineUboRegistry() {
    }

    /**
     * Holds no reference to the buffer, so the caller keeps ownership of it.
     */
    public static void register(RenderPipeline pipeline, String uboName, GpuBuffer buffer) {
    }
}
