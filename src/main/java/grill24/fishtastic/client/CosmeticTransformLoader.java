/*
 * A single shared reload listener whose reload hook does nothing, so a resource reload leaves no
 * state changed here.
 */
package grill24.fishtastic.client;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Reloads the tank cosmetics' display transforms with the client resources. */
public final class CosmeticTransformLoader implements ResourceManagerReloadListener {
    /**
     * The private constructor makes this the only instance.
     */
    public static final CosmeticTransformLoader INSTANCE = new CosmeticTransformLoader();

    private CosmeticTransformLoader() {
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
    }
}
