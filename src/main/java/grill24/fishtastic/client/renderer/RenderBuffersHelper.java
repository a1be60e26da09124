/*
 * Declares a single hook that takes a list of render types to add to a buffer.
 */
package grill24.fishtastic.client.renderer;

import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface RenderBuffersHelper {
    void fishtastic$addRenderTypesToBuffer(List<RenderType> renderTypes);
}
