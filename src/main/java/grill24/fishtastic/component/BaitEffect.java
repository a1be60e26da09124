package grill24.fishtastic.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * What a bait does to the fishing pool: an optional exclusive pool, a multiplier on mod fish, a
 * flattening of rarity (0 keeps weights, 1 makes every fish equally likely) and group affinities.
 */
public record BaitEffect(
        Optional<TagKey<Item>> exclusiveFishPool,
        float modFishMultiplier,
        float rarityFlattening,
        List<FishGroupAffinity> fishGroupAffinities) {

    /** No bait: vanilla fish allowed, nothing changed. */
    public static final BaitEffect NO_BAIT = new BaitEffect(Optional.empty(), 1.0F, 0.0F, List.of());
    /** Plain worms: mod fish bite half again as often. */
    public static final BaitEffect WORMS = new BaitEffect(Optional.empty(), 1.5F, 0.0F, List.of());

    /**
     * A pull toward the fish of one item tag: members' weights are raised to {@code rarityExponent}
     * and multiplied by {@code multiplier}; other fish are multiplied by {@code nonMemberMultiplier}.
     */
    public record FishGroupAffinity(TagKey<Item> group, float multiplier, float nonMemberMultiplier, float rarityExponent) {
    }
}
