// Stand-in for Minecraft's CommandEncoder: writes data into graphics buffers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;

public class CommandEncoder {
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        slice.write(data);
    }
}
