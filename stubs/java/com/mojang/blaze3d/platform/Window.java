// Stand-in for Minecraft's Window: the game window's size in pixels and in scaled GUI units.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private int width = 854;
    private int height = 480;
    private int guiScale = 2;
    private final Set<Integer> keysDown = new HashSet<>();

    /** The native window handle; there is no native window here. */
    public long handle() {
        return 0L;
    }

    /** Whether the keyboard key (a GLFW key code) is held. */
    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    /** Presses or releases a keyboard key, as the player does. */
    public void setKeyDown(int key, boolean down) {
        if (down) {
            keysDown.add(key);
        } else {
            keysDown.remove(key);
        }
    }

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
