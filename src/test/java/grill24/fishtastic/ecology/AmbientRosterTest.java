/*
 * Checks that the ambient roster depends only on an ecology seed, coordinates, slot count, time
 * and settings, so repeating the inputs repeats the fish, and checks how slot counts and draw
 * percentages scale.
 */
package grill24.fishtastic.ecology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class AmbientRosterTest {
    @Test
    void theSameEcologySeedGivesTheSameRoster() {
        // The derived seed depends on both the world seed and the dimension name: the same pair
        // repeats, while another dimension gives a different value.
        long overworld = EcologySeed.derive(42L, "minecraft:overworld");
        assertEquals(overworld, EcologySeed.derive(42L, "minecraft:overworld"));
        assertNotEquals(overworld, EcologySeed.derive(42L, "minecraft:the_nether"));

        // An area of 200 gives 4 slots under the default settings, and the roster for coordinates
        // 5, -3 at time 100000 is built from those slots.
        int slots = AmbientRoster.slotCount(200, AmbientRoster.DEFAULT);
        assertEquals(4, slots);
        List<AmbientRoster.Lifespan> roster = AmbientRoster.present(overworld, 5, -3, slots, 100_000L, AmbientRoster.DEFAULT);
        assertEquals(roster, AmbientRoster.present(EcologySeed.derive(42L, "minecraft:overworld"), 5, -3, slots,
                100_000L, AmbientRoster.DEFAULT));
        assertFalse(roster.isEmpty());
        for (AmbientRoster.Lifespan fish : roster) {
            assertTrue(fish.presentAt(100_000L));
            // Each listed fish can be rebuilt on its own from its slot and index, so no entry
            // depends on the others in the list.
            assertEquals(fish, AmbientRoster.lifespan(overworld, 5, -3, fish.slot(), fish.index(), AmbientRoster.DEFAULT));
        }
        assertNotEquals(roster, AmbientRoster.present(EcologySeed.derive(43L, "minecraft:overworld"), 5, -3, slots,
                100_000L, AmbientRoster.DEFAULT));
    }

    @Test
    void slotsFollowTheAreaAndDenserDrawsKeepSparserFish() {
        assertEquals(0, AmbientRoster.slotCount(7, AmbientRoster.DEFAULT));
        assertEquals(2, AmbientRoster.slotCount(65, AmbientRoster.DEFAULT));
        // 7 gives no slots and 65 gives 2, while even 100000 gives only 16.
        assertEquals(16, AmbientRoster.slotCount(100_000, AmbientRoster.DEFAULT));
        // For ids 1 to 199, a fish drawn at 30 must also be drawn at 60, so raising the percentage
        // only adds fish; 0 and 100 are checked on id 7.
        for (long id = 1; id < 200; id++) {
            if (AmbientRoster.drawn(id, 30)) assertTrue(AmbientRoster.drawn(id, 60));
        }
        assertFalse(AmbientRoster.drawn(7L, 0));
        assertTrue(AmbientRoster.drawn(7L, 100));
    }
}
