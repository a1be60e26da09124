// Stand-in for Minecraft's Options: the player's video and view settings.
package net.minecraft.client;

import net.minecraft.server.level.ParticleStatus;
import org.lwjgl.glfw.GLFW;

/**
 * Values start at defaults and are never loaded from options.txt, unlike Minecraft's Options.
 */
public class Options {
    public boolean hideGui;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, KeyMapping.Category.INVENTORY);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }
}
