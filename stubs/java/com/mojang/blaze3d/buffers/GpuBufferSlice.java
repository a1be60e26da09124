// Stand-in for Minecraft's GpuBufferSlice: a range of a GpuBuffer.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public record GpuBufferSlice(GpuBuffer buffer, int offset, int length) {
    /** Copies the data into this range of the buffer. */
    public void write(ByteBuffer data) {
        if (data.remaining() > length) {
            throw new IllegalArgumentException("Data of " + data.remaining() + " bytes does not fit a slice of " + length);
        }
        buffer.write(offset, data);
    }
}
