package grill24.fishtastic.client;

import grill24.fishtastic.FishtasticItemData;
import grill24.fishtastic.FishtasticItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/**
 * Counts the fish of one species a player carries, loose in the inventory or inside a
 * pile of fish, grouped by identical item and components.
 */
public final class CarriedFish {
    private CarriedFish() {
    }

    /**
     * A distinct fish stack and how many of it were found.
     */
    public record Group(ItemStack representative, int count) {
    }

    /**
     * Counts loose stacks and the fish inside each pile of fish; a slot counts as one or the
     * other, never both.
     */
    public static List<Group> groupsOf(Player player, Item species) {
        List<Group> groups = new ArrayList<>();
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && stack.is(species)) {
                add(groups, stack);
            } else if (stack.is(FishtasticItems.PILE_OF_FISH.value())) {
                // Each entry is materialized as a fresh stack, so grouping never alters the pile's
                // contents.
                for (ItemStackTemplate entry : FishtasticItemData.bundleContentsOrEmpty(stack).items()) {
                    ItemStack fish = entry.create();
                    if (fish.is(species)) {
                        add(groups, fish);
                    }
                }
            }
        }
        return groups;
    }

    /** Groups the non-empty stacks by item and components. */
    public static List<Group> group(List<ItemStack> stacks) {
        List<Group> groups = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                add(groups, stack);
            }
        }
        return groups;
    }

    /**
     * Linear scan keeps groups in first-seen order; grouping n stacks costs O(n·groups).
     */
    private static void add(List<Group> groups, ItemStack stack) {
        for (int i = 0; i < groups.size(); i++) {
            Group group = groups.get(i);
            if (ItemStack.isSameItemSameComponents(group.representative(), stack)) {
                // Records are immutable, so the merged count replaces the group in place; the
                // representative stays the first stack seen.
                groups.set(i, new Group(group.representative(), group.count() + stack.getCount()));
                return;
            }
        }
        // Copies the stack so later changes to the inventory stack do not alter the group's
        // representative.
        groups.add(new Group(stack.copy(), stack.getCount()));
    }
}
