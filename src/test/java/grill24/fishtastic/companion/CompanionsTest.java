/*
 * Drives the companion bond flow on a TestServer whose world is a temporary folder. Catch counts
 * decide whether a species can be bonded. Party edits such as swap, rename and unequip reshape the
 * party. The tutorial sync packets sent to the player are checked in order. A second server on the
 * same folder and seed must then read the saved party back.
 */
package grill24.fishtastic.companion;

import static grill24.fishtastic.server.TestServer.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.network.CompanionTutorialSyncPacket;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.TestServer;
import grill24.fishtastic.tutorial.CompanionTutorialStep;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompanionsTest {
    /**
     * JUnit makes a fresh directory for each test; both servers below use it as their world, which
     * is what lets the party survive the restart.
     */
    @TempDir
    Path world;

    @Test
    void bondsFollowTheUnlockRulesWalkTheTourAndOutliveARestart() {
        TestServer test = new TestServer(world, 1L);
        ServerPlayer alex = test.join("Alex", false);
        // Slot 0 holds three bluegill and slot 1 one mackerel; bonding draws from these, so the
        // check below sees slot 0 drop from 3 to 2.
        alex.getInventory().setItem(0, new ItemStack(item("bluegill"), 3));
        alex.getInventory().setItem(1, new ItemStack(item("mackerel")));
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(test.server);

        // With 19 catches bluegill answers LOCKED, and with 20 it bonds, so for this species the
        // unlock line lies between the two counts.
        data.setCatchCount(alex.getUUID(), "Alex", Fishtastic.id("bluegill"), 19);
        assertEquals(Companions.BondResult.LOCKED, Companions.bond(alex, new ItemStack(item("bluegill"))),
                "a species is bonded once its catches reach every encyclopedia threshold");
        data.setCatchCount(alex.getUUID(), "Alex", Fishtastic.id("bluegill"), 20);
        // Mackerel is raised to 20 as well, so its bond further down succeeds.
        data.setCatchCount(alex.getUUID(), "Alex", Fishtastic.id("mackerel"), 20);
        assertEquals(Companions.BondResult.BONDED, Companions.bond(alex, new ItemStack(item("bluegill"))));
        assertEquals(2, alex.getInventory().getItem(0).getCount());
        assertEquals(Companions.BondResult.NOT_A_FISH, Companions.bond(alex, ItemStack.EMPTY));
        assertEquals(Companions.BondResult.BONDED, Companions.bond(alex, new ItemStack(item("mackerel"))));
        // After the swap the mackerel sits at index 0, the index that rename and the restart
        // checks use, and unequip acts on the bluegill now at index 1.
        assertTrue(Companions.swap(alex, 1, 0));
        assertTrue(Companions.rename(alex, 0, "Mack"));
        assertTrue(Companions.unequip(alex, 1));
        // The next two bluegill bonds succeed and the third answers PARTY_FULL, so the capacity
        // check is what stops it here.
        assertEquals(Companions.BondResult.BONDED, Companions.bond(alex, new ItemStack(item("bluegill"))));
        assertEquals(Companions.BondResult.BONDED, Companions.bond(alex, new ItemStack(item("bluegill"))));
        assertEquals(Companions.BondResult.PARTY_FULL, Companions.bond(alex, new ItemStack(item("bluegill"))));

        // Every CompanionTutorialSyncPacket sent to Alex is collected in order, and the list must
        // equal the seven steps exactly, so a skipped, repeated or reordered step fails.
        List<CompanionTutorialStep> steps = TestServer.payloads(alex, CompanionTutorialSyncPacket.class).stream()
                .map(CompanionTutorialSyncPacket::step).toList();
        assertEquals(List.of(CompanionTutorialStep.EQUIP, CompanionTutorialStep.LEAD, CompanionTutorialStep.RENAME,
                CompanionTutorialStep.RETURN, CompanionTutorialStep.REEQUIP, CompanionTutorialStep.PILES,
                CompanionTutorialStep.COMPLETE), steps);

        // Saving writes the saved data into the world folder; a new server on the same folder and
        // seed 1 then rebuilds the party for the rejoined Alex.
        test.server.saveAllChunks();
        TestServer again = new TestServer(world, 1L);
        CompanionParty party = CompanionStorage.party(again.join("Alex", false));
        assertTrue(party.get(0).is(item("mackerel")));
        // The custom name set by rename must survive the round trip along with the member order.
        assertEquals("Mack", party.get(0).get(DataComponents.CUSTOM_NAME).getString());
        assertTrue(party.get(1).is(item("bluegill")) && party.get(2).is(item("bluegill")));
    }
}
