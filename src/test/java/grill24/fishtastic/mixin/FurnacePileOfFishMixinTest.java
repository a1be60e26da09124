/*
 * Checks how a furnace treats a pile of fish in its input slot. Cookable fish are cooked out of
 * the pile one per cooking cycle while the pile itself stays in the slot, and a pile of only cod
 * and salmon is left untouched. Each test places a furnace, fills input slot 0 with a pile and
 * fuel slot 1 with one coal, then ticks the test server and reads the slots back.
 */
package grill24.fishtastic.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FurnacePileOfFishMixin, applied by the launcher's class loader, driven reflectively (see {@link InGame}).
 * A furnace takes 200 ticks to cook one item; the server ticks its furnaces.
 */
class FurnacePileOfFishMixinTest {
    @TempDir
    Path world;

    @Test
    void aPileInAFurnaceCooksItsCookableFishOneAtATime() throws Exception {
        InGame game = new InGame(world);
        Object furnace = InGame.call(game.level, "getBlockEntity", game.place("FURNACE", 0, 64, 0));
        InGame.call(furnace, "setItem", 0, InGame.pile("fishtastic:bluegill", 2, "minecraft:cod", 1, "fishtastic:mackerel", 1));
        InGame.call(furnace, "setItem", 1, InGame.stack("minecraft:coal", 1));

        // After 199 ticks no item has finished, so the pile still holds both bluegill; the single
        // tick below completes the 200th tick and the first item.
        InGame.call(game.testServer, "tick", 199);
        assertEquals(List.of("1 fishtastic:pile_of_fish", "2 fishtastic:bluegill", "1 minecraft:cod", "1 fishtastic:mackerel"),
                InGame.describe(InGame.call(furnace, "getItem", 0)));
        InGame.call(game.testServer, "tick", 1);
        assertEquals(List.of("1 fishtastic:pile_of_fish", "1 fishtastic:bluegill", "1 minecraft:cod", "1 fishtastic:mackerel"),
                InGame.describe(InGame.call(furnace, "getItem", 0)));
        // The next 200 ticks finish a second item, which takes the last bluegill and removes its
        // entry from the pile.
        InGame.call(game.testServer, "tick", 200);
        assertEquals(List.of("1 fishtastic:pile_of_fish", "1 minecraft:cod", "1 fishtastic:mackerel"),
                InGame.describe(InGame.call(furnace, "getItem", 0)));
        // Output slot 2 holds two cooked cod, while only the two bluegill left the pile, so each
        // cooked bluegill yields cooked cod.
        assertEquals("2 minecraft:cooked_cod", InGame.call(furnace, "getItem", 2).toString());
    }

    @Test
    void aPileWithoutCookableFishIsLeftAsItIs() throws Exception {
        InGame game = new InGame(world);
        Object furnace = InGame.call(game.level, "getBlockEntity", game.place("FURNACE", 0, 64, 0));
        Object pile = InGame.pile("minecraft:cod", 2, "minecraft:salmon", 1);
        InGame.call(furnace, "setItem", 0, pile);
        InGame.call(furnace, "setItem", 1, InGame.stack("minecraft:coal", 1));

        // 400 ticks is two full cooking cycles, enough to cook two items if any were taken from
        // the pile.
        InGame.call(game.testServer, "tick", 400);

        Object input = InGame.call(furnace, "getItem", 0);
        assertEquals(pile, input);
        assertEquals(List.of("1 fishtastic:pile_of_fish", "2 minecraft:cod", "1 minecraft:salmon"), InGame.describe(input));
        // The coal is still whole and output slot 2 is empty, so the furnace never started cooking
        // this pile.
        assertEquals("1 minecraft:coal", InGame.call(furnace, "getItem", 1).toString());
        assertEquals("0 minecraft:air", InGame.call(furnace, "getItem", 2).toString());
    }
}
