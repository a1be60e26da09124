/*
 * Builds one typed Minecraft registry key for each kind of mod data (item effects, fish profiles,
 * temperaments, quests, shop entries, encyclopedia entries, cosmetic structures), each named by a
 * short path passed through Fishtastic.id.
 */
package grill24;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.data.FishEncyclopediaEntry;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.data.Quest;
import grill24.fishtastic.data.ShopEntry;
import grill24.fishtastic.data.Temperament;
import grill24.fishtastic.fishtank.CosmeticStructure;
import grill24.fishtastic.itemeffect.ItemEffect;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/** The keys of the mod's datapack registries. */
public final class FishtasticRegistries {
    /**
     * Each name must stay distinct, since two constants built from the same name would give equal
     * keys.
     */
    public static final ResourceKey<Registry<ItemEffect>> ITEM_EFFECT_REGISTRY_KEY = key("item_effect");
    public static final ResourceKey<Registry<FishProfile>> FISH_PROFILE_REGISTRY_KEY = key("fish_profile");
    public static final ResourceKey<Registry<Temperament>> TEMPERAMENT_REGISTRY_KEY = key("temperament");
    public static final ResourceKey<Registry<Quest>> QUEST_REGISTRY_KEY = key("quest");
    public static final ResourceKey<Registry<ShopEntry>> SHOP_ENTRY_REGISTRY_KEY = key("shop_entry");
    public static final ResourceKey<Registry<FishEncyclopediaEntry>> FISH_ENCYCLOPEDIA_ENTRY_REGISTRY_KEY =
            key("fish_encyclopedia_entry");
    public static final ResourceKey<Registry<CosmeticStructure>> COSMETIC_STRUCTURE_REGISTRY_KEY = key("cosmetic_structure");

    /**
     * Only static constants live here, so no instance is ever made.
     */
    private FishtasticRegistries() {
    }

    /**
     * T is inferred from each field's declared type, so every constant gets a typed key without a
     * cast.
     */
    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(Fishtastic.id(name));
    }
}
