package grill24.fishtastic.ecology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ObservationRulesTest {
    @Test
    void aFishInRangeAndInTheConePassesOthersFail() {
        // Looking along +X at a fish 50 blocks ahead and 1 block aside: about 1.1 degrees off.
        assertTrue(ObservationRules.clientCone(1, 0, 0, 50, 1, 0));
        assertTrue(ObservationRules.inRange(50, 0));
        // 10 blocks aside at 50 is about 11 degrees: outside both cones.
        assertFalse(ObservationRules.clientCone(1, 0, 0, 50, 10, 0));
        // The server cone is wider than the client's, so a fish the client accepts is not then
        // refused by the server.
        assertFalse(ObservationRules.serverCone(1, 0, 0, 50, 10, 0, 0.5));
        // 5 blocks aside is outside the client's 3 degrees but inside the server's 8.
        assertFalse(ObservationRules.clientCone(1, 0, 0, 50, 5, 0));
        assertTrue(ObservationRules.serverCone(1, 0, 0, 50, 5, 0, 0.5));
        assertFalse(ObservationRules.inRange(103, 0));
        // 103 blocks is out of range on its own but in range once the visit slack is allowed.
        assertTrue(ObservationRules.inRange(103, ObservationRules.VISIT_POSITION_SLACK));
    }

    @Test
    void degenerateDirectionsFailClosedUnlessInsideTheRadius() {
        // A zero look vector gives 180 degrees, so no cone can pass on angle alone.
        assertEquals(180.0, ObservationRules.angleDeg(0, 0, 0, 1, 0, 0));
        assertFalse(ObservationRules.clientCone(0, 0, 0, 5, 0, 0));
        // With no direction, a fish within the 0.5 radius still passes.
        assertTrue(ObservationRules.inCone(0, 0, 0, 0.2, 0, 0, 3.0, 0.5));
        assertTrue(ObservationRules.lifespanPresent(1000, 2000, 900));
        assertFalse(ObservationRules.lifespanPresent(1000, 2000, 2100));
        // Progress reaches 1 at 40.
        assertEquals(1f, ObservationRules.progress(40));
    }
}
