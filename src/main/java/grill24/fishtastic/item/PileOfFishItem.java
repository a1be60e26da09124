package grill24.fishtastic.item;

import grill24.fishtastic.FishtasticItemData;
import grill24.fishtastic.FishtasticItemTags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.BundleContents;

/**
 * A pile of fish: a bundle of fish stacks. Campfires and furnaces cook its raw fish
 * ({@link FishtasticItemTags#FISH}) one at a time, first entry first.
 */
public class PileOfFishItem extends Item {
    public PileOfFishItem(Properties properties) {
        super(properties);
    }

    public static boolean hasCookableFish(ItemStack pile) {
        return cookableIndex(pile) >= 0;
    }

    /** One of the first cookable fish, as a new stack of one; empty when there is none. The pile is not changed. */
    public static ItemStack peekCookableFish(ItemStack pile) {
        int index = cookableIndex(pile);
        return index < 0 ? ItemStack.EMPTY
                : FishtasticItemData.bundleContentsOrEmpty(pile).items().get(index).withCount(1).create();
    }

    /**
     * What the pile becomes with one of its first cookable fish taken out: the pile with the rest,
     * the last remaining stack on its own, or empty when nothing is left. Without a cookable fish,
     * the pile is returned unchanged.
     */
    public static ItemStack removeOneCookableFish(ItemStack pile) {
        int index = cookableIndex(pile);
        // With no fish the same pile instance is returned.
        if (index < 0) return pile;
        // Changes go to a copied list, and the pile itself is copied before new contents are set.
        List<ItemStackTemplate> rest = new ArrayList<>(FishtasticItemData.bundleContentsOrEmpty(pile).items());
        ItemStackTemplate entry = rest.get(index);
        // One fish is taken from the entry, and the entry is removed when it held the last one.
        if (entry.count() > 1) rest.set(index, entry.withCount(entry.count() - 1));
        else rest.remove(index);
        if (rest.isEmpty()) return ItemStack.EMPTY;
        // A lone remaining stack leaves the pile. For example, [cod×1, salmon×3] becomes a plain
        // salmon×3 stack.
        if (rest.size() == 1) return rest.get(0).create();
        ItemStack smaller = pile.copy();
        FishtasticItemData.setBundleContents(smaller, new BundleContents(rest));
        return smaller;
    }

    private static int cookableIndex(ItemStack pile) {
        List<ItemStackTemplate> items = FishtasticItemData.bundleContentsOrEmpty(pile).items();
        for (int i = 0; i < items.size(); i++) {
            // The first entry tagged as fish wins; entries before it that are not fish are
            // skipped.
            if (items.get(i).item().builtInRegistryHolder().is(FishtasticItemTags.FISH)) return i;
        }
        return -1;
    }
}
