package grill24.fishtastic.forge.fishtank;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;

/** The baked block model of every fish tank state. */
public final class FishTankBakedModel implements BlockStateModel {
}
