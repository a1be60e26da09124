// Stand-in for Minecraft's GpuDevice: makes buffers and command encoders; the buffers live in plain memory.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return new GpuBuffer(label.get(), usage, size);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
