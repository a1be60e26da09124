/*
 * Holds the model property key under which fish tank composite model data is passed to NeoForge
 * models.
 */
package grill24.fishtastic.neoforge.fishtank;

import grill24.fishtastic.fishtank.FishTankCompositeModelData;

import net.neoforged.neoforge.model.data.ModelProperty;

public final class FishTankModelData {
    public static final ModelProperty<FishTankCompositeModelData> DATA_PROPERTY = new ModelProperty<>();

    private FishTankModelData() {}
}
