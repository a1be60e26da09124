/*
 * Checks how a pile of fish gives up the cookable fish in its bundle contents. A peek finds the
 * first cookable entry without changing the pile. Each removal returns the updated stack. When no
 * cookable fish remain, the pile becomes its leftover contents or an empty stack.
 */
package grill24.fishtastic.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.FishtasticItemData;
import grill24.fishtastic.FishtasticItems;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

class PileOfFishItemTest {
    @Test
    void aPileGivesUpItsCookableFishOneAtATime() {
        // The loaded result is thrown away; the call is made for its side effect before the item
        // lookups below.
        ModLoader.load().toString();
        Item bluegill = BuiltInRegistries.ITEM.getValue(Fishtastic.id("bluegill"));
        Item mackerel = BuiltInRegistries.ITEM.getValue(Fishtastic.id("mackerel"));
        ItemStack pile = new ItemStack(FishtasticItems.PILE_OF_FISH.value());
        // The contents in order are 3 cod, 2 bluegill and 1 mackerel; cod is not cookable here, so
        // bluegill is the first cookable entry.
        FishtasticItemData.setBundleContents(pile, new BundleContents(List.of(
                new ItemStackTemplate(Items.COD, 3, java.util.Map.of()),
                new ItemStackTemplate(bluegill, 2, java.util.Map.of()),
                new ItemStackTemplate(mackerel, 1, java.util.Map.of()))));

        // The peek gives a single bluegill, while entry 1 still counts 2.
        ItemStack peeked = PileOfFishItem.peekCookableFish(pile);
        assertTrue(peeked.is(bluegill));
        assertEquals(1, peeked.getCount());
        assertEquals(2, FishtasticItemData.bundleContentsOrEmpty(pile).items().get(1).count(), "peeking changes nothing");

        // Each removal result is used as the new pile: once takes bluegill down to 1, and twice
        // empties that entry, leaving cod and mackerel with mackerel next.
        ItemStack once = PileOfFishItem.removeOneCookableFish(pile);
        assertEquals(1, FishtasticItemData.bundleContentsOrEmpty(once).items().get(1).count());
        ItemStack twice = PileOfFishItem.removeOneCookableFish(once);
        assertEquals(2, FishtasticItemData.bundleContentsOrEmpty(twice).items().size());
        assertTrue(PileOfFishItem.peekCookableFish(twice).is(mackerel));

        // Only the cod is left: it replaces the pile, and cod is not one of the mod's raw fish.
        ItemStack last = PileOfFishItem.removeOneCookableFish(twice);
        // The 3 cod come back as a plain stack; a stack that is not a pile has nothing cookable,
        // and removal hands back the same instance.
        assertTrue(last.is(Items.COD));
        assertEquals(3, last.getCount());
        assertFalse(PileOfFishItem.hasCookableFish(last));
        assertTrue(PileOfFishItem.peekCookableFish(last).isEmpty());
        assertSame(last, PileOfFishItem.removeOneCookableFish(last));

        ItemStack single = new ItemStack(FishtasticItems.PILE_OF_FISH.value());
        FishtasticItemData.setBundleContents(single, new BundleContents(List.of(new ItemStackTemplate(bluegill, 1, java.util.Map.of()))));
        // A pile whose only entry is one cookable fish becomes an empty stack once that fish is
        // taken, unlike the cod case, where the leftover replaces the pile.
        assertTrue(PileOfFishItem.removeOneCookableFish(single).isEmpty());
    }
}
