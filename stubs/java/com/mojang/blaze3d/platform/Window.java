// Stand-in for Minecraft's Window: the game window's size in pixels and in scaled GUI units.
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 854;
    private int height = 480;
    private int guiScale = 2;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil((double) width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil((double) height / guiScale);
    }

    public void setSize(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }
}
