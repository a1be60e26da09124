/*
 * Holds the one shared model property key used to attach and look up composite fish tank model
 * data.
 */
package grill24.fishtastic.forge.fishtank;

import grill24.fishtastic.fishtank.FishTankCompositeModelData;

import net.minecraftforge.client.model.data.ModelProperty;

public final class FishTankModelData {

    public static final ModelProperty<FishTankCompositeModelData> DATA_PROPERTY = new ModelProperty<>();

    private FishTankModelData() {}
}
