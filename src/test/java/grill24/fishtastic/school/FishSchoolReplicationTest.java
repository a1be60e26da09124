/*
 * Tests replication of the fish school simulation. An authority sim runs over a fixed list of
 * step-stamped inputs, and a FishSchoolReplica is built from the same setup and inputs after they
 * are encoded into a buffer with FishSchoolWire. The replica is given the authority's checksum at
 * END and ticked until its sim reaches END. The tests check a match with no replay, one replay
 * after a wrong checksum, and one replay after a late input. Two further tests use the sim alone,
 * for anchor points near the water surface and for goal timeouts.
 */
package grill24.fishtastic.school;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.fishsim.core.Locomotion;
import grill24.fishsim.core.ShelterUse;
import grill24.fishsim.domain.WaterDomain;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

class FishSchoolReplicationTest {
    /**
     * Every run goes to this step, and checksums are compared there.
     */
    private static final long END = 400;
    /**
     * Fixed member ids, so that setups and inputs refer to the same fish in every run.
     */
    private static final UUID A = new UUID(1, 1), B = new UUID(1, 2), C = new UUID(1, 3);

    /** A 6x6 pool with water from y 60 to {@code top}. */
    private static List<WaterDomain.Column> pool(int top) {
        List<WaterDomain.Column> columns = new ArrayList<>();
        for (int x = 0; x < 6; x++) {
            // The columns sit at world x 100 to 105 and z 200 to 205, each with one water span
            // from 60 to top; pool(64) is four blocks deep and pool(65) five.
            for (int z = 0; z < 6; z++) columns.add(new WaterDomain.Column(100 + x, 200 + z, new float[] {60, top}, false));
        }
        return columns;
    }

    private static FishSchoolSim.Setup setup() {
        // The origin 100, 60, 200 is the pool's corner at its water floor.
        return new FishSchoolSim.Setup(new BlockPos(100, 60, 200), pool(64),
                FishSchoolSim.spec(0.6f, Locomotion.FREE_SWIM, ShelterUse.NONE), 1234L,
                List.of(new FishSchoolSim.Placement(A, 1.5f, 2f, 1.5f), new FishSchoolSim.Placement(B, 2.5f, 2f, 2.5f),
                        new FishSchoolSim.Placement(C, 3.5f, 1.5f, 3.5f)),
                VisitShape.SCHOOL);
    }

    private static List<FishSchoolSim.Stamped> inputs() {
        UUID anchor = new UUID(2, 1), goal = new UUID(2, 2), late = new UUID(2, 3);
        // The inputs must be sorted by step, because the authority loop only looks at the next
        // unapplied input and applies it when its step equals the sim's current step.
        return List.of(
                new FishSchoolSim.Stamped(5, new FishSchoolSim.Watcher(true, 2.5f, 3f, 2.5f)),
                new FishSchoolSim.Stamped(10, new FishSchoolSim.Approach(anchor, A, 4.5f, 2f, 4.5f, 1.5f, 1f)),
                new FishSchoolSim.Stamped(30, new FishSchoolSim.SurfaceGoal(goal, B, 1.5f, 3.6f, 4.5f, 60, 1f)),
                new FishSchoolSim.Stamped(150, new FishSchoolSim.Approach(late, C, 1.5f, 2f, 1.5f, 1f, 5f)),
                new FishSchoolSim.Stamped(170, new FishSchoolSim.Withdraw(late)),
                new FishSchoolSim.Stamped(200, new FishSchoolSim.Water(pool(65))),
                new FishSchoolSim.Stamped(220, new FishSchoolSim.SurfaceJump(A, 60, 1f)),
                new FishSchoolSim.Stamped(260, new FishSchoolSim.Watcher(false, 0f, 0f, 0f)));
    }

    /** Run the authority to {@link #END}, applying each input at its step; returns the final checksum. */
    private static int authority(FishSchoolSim.Setup setup, List<FishSchoolSim.Stamped> inputs) {
        FishSchoolSim sim = FishSchoolSim.create(setup);
        assertNotNull(sim);
        int next = 0, accepted = 0;
        while (sim.steps() < END) {
            // Inputs are applied before the step they are stamped with runs; an input stamped 5 is
            // applied when steps() is 5, just before the sixth step call.
            while (next < inputs.size() && inputs.get(next).step() == sim.steps()) {
                // apply reports whether the input took effect, and the count lets the assert below
                // require all of them.
                if (sim.apply(inputs.get(next++).input())) accepted++;
            }
            sim.step(null);
        }
        assertEquals(inputs.size(), accepted, "every input takes effect on the authority");
        return sim.checksum();
    }

    /** A replica built from the setup and inputs after a trip over the wire. */
    private static FishSchoolReplica replica(FishSchoolSim.Setup setup, List<FishSchoolSim.Stamped> inputs) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // The setup and then the input list go into one buffer and are read back in that order;
        // zero readable bytes after both reads shows that decoding consumed exactly what encoding
        // wrote.
        FishSchoolWire.SETUP.encode(buf, setup);
        FishSchoolWire.writeList(buf, inputs, FishSchoolWire.STAMPED);
        FishSchoolSim.Setup decoded = FishSchoolWire.SETUP.decode(buf);
        List<FishSchoolSim.Stamped> stamped = FishSchoolWire.readList(buf, FishSchoolWire.STAMPED, FishSchoolWire.MAX_INPUTS);
        assertEquals(0, buf.readableBytes());
        // The replica starts from the decoded copies rather than the originals, so anything lost
        // on the wire would show up in its checksum.
        return new FishSchoolReplica(new UUID(3, 3), 0, decoded, stamped, 0);
    }

    /** Tick the replica until its sim reaches {@code step}, with a bound. */
    private static void tickTo(FishSchoolReplica replica, long step) {
        // One replica tick can advance its sim by more than one step, as the late-input test sees
        // more than 5 steps after one tick; the count of 100 bounds the loop if the sim never
        // reaches step.
        for (int t = 0; t < 100 && replica.sim().steps() < step; t++) replica.tick();
    }

    @Test
    void aReplicaFedOverTheWireMatchesTheAuthority() {
        int expected = authority(setup(), inputs());
        // Deterministic: a second authority run gives the same checksum.
        assertEquals(expected, authority(setup(), inputs()));
        FishSchoolReplica replica = replica(setup(), inputs());
        // observe hands the replica the authority's checksum at END; with the correct value, no
        // mismatch or replay is counted.
        replica.observe(END, expected);
        tickTo(replica, END);
        assertEquals(END, replica.sim().steps());
        assertEquals(expected, replica.sim().checksum());
        assertEquals(0, replica.mismatches());
        assertEquals(0, replica.replays());
    }

    @Test
    void aWrongChecksumReplaysOnceFromSetup() {
        int expected = authority(setup(), inputs());
        FishSchoolReplica replica = replica(setup(), inputs());
        // A checksum that is off by one makes the replica count a mismatch when it reaches END.
        replica.observe(END, expected + 1);
        tickTo(replica, END);
        // The replay starts on the tick after the mismatch.
        replica.tick();
        tickTo(replica, END);
        assertEquals(1, replica.mismatches());
        assertEquals(1, replica.replays());
        // After the replay, the sim only has to be back within one step of END.
        assertTrue(replica.sim().steps() >= END - 1);
    }

    @Test
    void aLateInputIsReplayedAtItsOwnStepAndTheReplicaCatchesUp() {
        int expected = authority(setup(), inputs());
        // The first input, the watcher stamped at step 5, is left out and added only after the
        // replica has passed step 5, so it arrives late.
        FishSchoolReplica replica = replica(setup(), inputs().subList(1, inputs().size()));
        replica.observe(END, expected);
        replica.tick();
        assertTrue(replica.sim().steps() > 5);
        // An input stamped before the sim's current step makes the replica replay from the setup;
        // after catching up, its checksum matches the authority's with one replay counted.
        replica.addInputs(inputs().subList(0, 1));
        tickTo(replica, END);
        assertEquals(END, replica.sim().steps());
        assertEquals(expected, replica.sim().checksum());
        assertEquals(1, replica.replays());
    }

    @Test
    void anAnchorPointSnapsDownFromJustAboveTheSurfaceAndKeepsItsDepthBelowIt() {
        FishSchoolSim sim = FishSchoolSim.create(setup());
        // Positions here are given from the setup origin, and surfaceAt(2.5, 2.5) gives the water
        // top for that column.
        float surface = sim.domain().surfaceAt(2.5f, 2.5f);
        // A point one block under the surface comes back with its height unchanged, to within
        // 1e-4.
        assertEquals(surface - 1f, sim.anchorPoint(2.5f, surface - 1f, 2.5f)[1], 1e-4f);
        // A point 1.48 blocks above the surface is snapped to just under it, while a point 3
        // blocks above gives null.
        float[] above = sim.anchorPoint(2.5f, surface + 1.48f, 2.5f);
        assertNotNull(above);
        assertTrue(above[1] < surface && above[1] > surface - 0.5f, "just under the surface: " + above[1]);
        assertNull(sim.anchorPoint(2.5f, surface + 3f, 2.5f));
    }

    @Test
    void aGoalThatTimesOutLeavesALaterGoalRunning() {
        // An 8x8 pool and two one-column pools that no fish can reach.
        List<WaterDomain.Column> columns = new ArrayList<>();
        for (int x = 0; x < 8; x++) {
            for (int z = 0; z < 8; z++) columns.add(new WaterDomain.Column(x, z, new float[] {58, 63}, false));
        }
        // The 8x8 pool covers x and z 0 to 7, so the single columns at 14, 14 and 14, 2 are
        // several columns away from it.
        columns.add(new WaterDomain.Column(14, 14, new float[] {58, 63}, false));
        columns.add(new WaterDomain.Column(14, 2, new float[] {58, 63}, false));
        FishSchoolSim sim = FishSchoolSim.create(new FishSchoolSim.Setup(new BlockPos(0, 58, 0), columns,
                FishSchoolSim.spec(0.5f, Locomotion.FREE_SWIM, ShelterUse.NONE), 5L,
                List.of(new FishSchoolSim.Placement(A, 2.5f, 2.5f, 2.5f), new FishSchoolSim.Placement(B, 5.5f, 2.5f, 5.5f)),
                VisitShape.PAIR));
        UUID first = new UUID(4, 1), second = new UUID(4, 2);
        while (sim.steps() < 1400) {
            // The first goal, toward column 14, 14, starts at step 10 and the second, toward 14,
            // 2, at step 600; by step 1400 they have run 1390 and 800 steps.
            if (sim.steps() == 10) assertTrue(sim.apply(new FishSchoolSim.SurfaceGoal(first, A, 14.5f, 4.5f, 14.5f, 60, 1f)));
            if (sim.steps() == 600) assertTrue(sim.apply(new FishSchoolSim.SurfaceGoal(second, B, 14.5f, 4.5f, 2.5f, 60, 1f)));
            sim.step(null);
        }
        // The result puts the timeout for these goals beyond 800 steps and no later than 1390.
        assertTrue(!sim.goalActive(first) && sim.goalActive(second), "only the first goal has timed out");
    }
}
