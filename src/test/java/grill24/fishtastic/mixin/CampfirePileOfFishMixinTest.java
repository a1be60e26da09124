/*
 * Checks that using a pile of fish on a campfire moves one fish from the pile onto the campfire
 * and leaves the rest in the pile. The test places a campfire at 0, 64, 0 and puts a pile of one
 * cod and two bluegill in the player's first slot. It then drives the block state's useItemOn
 * reflectively through InGame.
 */
package grill24.fishtastic.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CampfirePileOfFishMixin, applied by the launcher's class loader, driven reflectively (see {@link InGame}). */
class CampfirePileOfFishMixinTest {
    @TempDir
    Path world;

    @Test
    void aPileOfFishUsedOnACampfirePutsOneCookableFishOnIt() throws Exception {
        InGame game = new InGame(world);
        Object pos = game.place("CAMPFIRE", 0, 64, 0);
        Object inventory = InGame.call(game.player, "getInventory");
        // getMainHandItem reads this slot back below, because slot 0 is the selected hotbar slot
        // of the newly joined player.
        InGame.call(inventory, "setItem", 0, InGame.pile("minecraft:cod", 1, "fishtastic:bluegill", 2));

        Object hand = InGame.constant("net.minecraft.world.InteractionHand", "MAIN_HAND");
        // The hit lands on the top face at the centre of the block, one block up: y 65 over a
        // campfire at y 64.
        Object hit = InGame.create("net.minecraft.world.phys.BlockHitResult",
                InGame.create("net.minecraft.world.phys.Vec3", 0.5, 65.0, 0.5),
                InGame.constant("net.minecraft.core.Direction", "UP"), pos);
        Object state = InGame.call(game.level, "getBlockState", pos);
        Object result = InGame.call(state, "useItemOn", InGame.call(game.player, "getMainHandItem"), game.level,
                game.player, hand, hit);

        assertEquals("SUCCESS_SERVER", result.toString());
        Object campfire = InGame.call(game.level, "getBlockEntity", pos);
        // The campfire's first slot gets one bluegill and its other three slots stay empty; the
        // pile keeps its cod and drops from two bluegill to one.
        assertEquals("[1 fishtastic:bluegill, 0 minecraft:air, 0 minecraft:air, 0 minecraft:air]",
                InGame.call(campfire, "getItems").toString());
        assertEquals(List.of("1 fishtastic:pile_of_fish", "1 minecraft:cod", "1 fishtastic:bluegill"),
                InGame.describe(InGame.call(game.player, "getMainHandItem")));
    }
}
