// Stand-in for Minecraft's FeatureRenderDispatcher: draws what was submitted to its storage; here it draws nothing.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.SubmitNodeStorage;

public class FeatureRenderDispatcher {
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();

    public SubmitNodeStorage getSubmitNodeStorage() {
        return submitNodeStorage;
    }

    public void renderAllFeatures() {
    }
}
