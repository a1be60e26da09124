// Stand-in for Minecraft's RenderSystem: the way to the graphics device.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();

    private RenderSystem() {
    }

    /**
     * Always returns the device here; Minecraft's getDevice throws if called before the device is
     * initialized.
     */
    public static GpuDevice getDevice() {
        return DEVICE;
    }
}
