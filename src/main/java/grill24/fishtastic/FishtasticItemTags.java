package grill24.fishtastic;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** The mod's item tags. */
public final class FishtasticItemTags {
    /** The mod's raw fish. */
    public static final TagKey<Item> FISH = TagKey.create(Registries.ITEM, Fishtastic.id("fish"));
    /** Fish kept out of the encyclopedia and the ambient pool. */
    public static final TagKey<Item> UNLISTED_FISH = TagKey.create(Registries.ITEM, Fishtastic.id("unlisted_fish"));
    /** Fish that hunt other fish. */
    public static final TagKey<Item> PREDATOR_FISH = TagKey.create(Registries.ITEM, Fishtastic.id("predator_fish"));

    /**
     * These keys only name the tags, and which items they hold comes from the loaded tag data.
     */
    private FishtasticItemTags() {
    }
}
