package grill24.fishtastic.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import grill24.fishtastic.Fishtastic;

import net.minecraft.resources.Identifier;

/** The mod's render pipelines: glowing sparkles in the world and on the HUD, and the black outline. */
public final class FishtasticRenderPipelines {
    /** Bytes of the outline's parameter block: colour, width and softness, padded to 16-byte rows. */
    public static final int OUTLINE_PARAMS_UBO_SIZE = 48;

    /**
     * Built once when the class loads and shared by every draw that uses them.
     */
    public static final RenderPipeline WORLD_SPARKLE_GLOW = new RenderPipeline(Fishtastic.id("pipeline/world_sparkle_glow"));
    public static final RenderPipeline GUI_TEXTURED_GLOW = new RenderPipeline(Fishtastic.id("pipeline/gui_textured_glow"));

    private FishtasticRenderPipelines() {
    }

    /**
     * Each call makes a new pipeline, so callers keep and reuse the one they get for an id.
     */
    public static RenderPipeline createOutlinePipeline(Identifier id) {
        return new RenderPipeline(id);
    }
}
