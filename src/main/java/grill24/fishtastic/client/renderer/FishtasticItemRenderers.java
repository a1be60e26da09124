package grill24.fishtastic.client.renderer;

import grill24.fishtastic.FishtasticItemTags;

import net.minecraft.world.item.Item;

/** Items drawn by the mod's own item renderer rather than their model: the mod's fish. */
public final class FishtasticItemRenderers {
    private FishtasticItemRenderers() {
    }

    public static boolean isCustomRendererItem(Item item) {
        // Membership comes from the FISH item tag, so data packs decide which items take this
        // path.
        return item.builtInRegistryHolder().is(FishtasticItemTags.FISH);
    }
}
