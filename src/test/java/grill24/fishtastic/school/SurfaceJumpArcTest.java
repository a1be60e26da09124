/*
 * Checks an arc from SurfaceJumpArc.of, sampled into a seven-slot array whose slots 0 and 1 the
 * asserts read as horizontal position and height: the start at tick 0, the goal on the surface at
 * exitTick, the apex midway to entryTick, and the surface again at entryTick.
 */
package grill24.fishtastic.school;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SurfaceJumpArcTest {
    @Test
    void anArcFittedToAGoalLeavesTheWaterThereAndPeaksAtItsApex() {
        double apex = SurfaceJumpArc.apexFor(1.5, 0.5, 0.6, 2.0);
        assertEquals(1.0, apex, 1e-9);
        // Start 3 blocks short of the goal and 1 below, swimming toward it; goal at the surface y = 4.
        SurfaceJumpArc arc = SurfaceJumpArc.of(0, 3, 0, 0.1, 0, 0, 3, 4, 0, 1, 0, apex, 1.0, 1.0);
        double[] out = new double[7];
        arc.sample(0, out);
        assertEquals(0, out[0], 1e-9);
        assertEquals(3, out[1], 1e-9);
        arc.sample(arc.exitTick(), out);
        assertEquals(3, out[0], 1e-9);
        assertEquals(4, out[1], 1e-9);
        double mid = (arc.exitTick() + arc.entryTick()) / 2;
        arc.sample(mid, out);
        assertEquals(4 + apex, out[1], 1e-9);
        arc.sample(arc.entryTick(), out);
        assertEquals(4, out[1], 1e-9);
        assertEquals(arc.crossing(true)[0], out[0], 1e-9);
        // Only a range is asserted for the exit tick, not its exact value.
        assertTrue(arc.exitTick() >= 6 && arc.exitTick() <= 24);
        // Past the end the pose holds.
        assertEquals(arc.sample(arc.durationTicks(), new double[7])[0], arc.sample(1e6, out)[0]);
    }
}
