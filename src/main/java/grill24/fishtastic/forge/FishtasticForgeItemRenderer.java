package grill24.fishtastic.forge;

import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** The client item extensions of the items drawn by the mod's own item renderer. */
public final class FishtasticForgeItemRenderer {
    /**
     * Overrides nothing, so every extension method keeps Forge's default behaviour.
     */
    public static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {
    };

    private FishtasticForgeItemRenderer() {
    }
}
