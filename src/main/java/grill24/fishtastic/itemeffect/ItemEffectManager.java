package grill24.fishtastic.itemeffect;

/** Looks up the item effects of items. */
public final class ItemEffectManager {
    private ItemEffectManager() {
    }

    public static void clearCache() {
    }
}
