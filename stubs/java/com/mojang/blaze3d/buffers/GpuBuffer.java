// Stand-in for Minecraft's GpuBuffer: a block of graphics memory; here its bytes are kept in a plain buffer.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_UNIFORM = 128;

    private final String label;
    private final ByteBuffer contents;

    public GpuBuffer(String label, int usage, int size) {
        this.label = label;
        this.contents = ByteBuffer.allocate(size);
    }

    public int size() {
        return contents.capacity();
    }

    /** The bytes last written to the buffer. */
    public ByteBuffer contents() {
        return contents.asReadOnlyBuffer();
    }

    /** The whole buffer. */
    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }

    @Override
    public String toString() {
        return "GpuBuffer{" + label + ", " + size() + " bytes}";
    }

    void write(int offset, ByteBuffer data) {
        ByteBuffer target = contents.duplicate();
        target.position(offset);
        target.put(data.duplicate());
    }
}
