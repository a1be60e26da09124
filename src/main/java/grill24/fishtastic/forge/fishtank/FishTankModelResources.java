/*
 * Turns a model baker request into the fish tank block model; each call returns a new
 * FishTankBakedModel.
 */
package grill24.fishtastic.forge.fishtank;

import net.minecraft.client.resources.model.ModelBaker;

/** Bakes the fish tank block model. */
public final class FishTankModelResources {
    private FishTankModelResources() {
    }

    public static FishTankBakedModel bake(ModelBaker baker) {
        return new FishTankBakedModel();
    }
}
