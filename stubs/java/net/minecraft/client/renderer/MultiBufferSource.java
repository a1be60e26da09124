// Stand-in for Minecraft's MultiBufferSource: vertex buffers by render type; here it holds none.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    /** The buffers of one frame. */
    class BufferSource implements MultiBufferSource {
    }
}
