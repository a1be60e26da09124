/*
 * Runs the client's natural ambient fish over a river strip for 150 ticks and checks that no fish
 * jumps while discovery widens its patch. Each tick builds a map from fish member to world
 * position, taken as the domain origin plus the engine's local arrays, and compares it with the
 * previous tick's map. IdentityHashMap keys by object reference, so a fish is followed only while
 * the same Member object lives. It is matched in whichever domain holds it that tick.
 */
package grill24.fishtastic.client.ambient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import grill24.fishtastic.client.TestClient;
import grill24.fishtastic.server.TestServer;

import java.nio.file.Path;
import java.util.IdentityHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AmbientFishRuntimeTest {
    @TempDir
    Path world;

    @Test
    void fishKeepTheirPlaceWhileDiscoveryWidensTheirPatch() {
        TestServer test = new TestServer(world, 5L);
        // Thirteen river chunks along x, from -4 to 8, give the patch room to grow beyond the
        // player's chunk.
        for (int cx = -4; cx <= 8; cx++) test.river(cx, 0);
        // The player stands in the middle of chunk 0,0 with pitch 30, looking down toward the
        // water.
        TestClient.join(test, "Alex", 8.5, 64.0, 8.5, 0.0F, 30.0F);
        AmbientFishRuntime runtime = ClientAmbientFish.natural();
        Map<AmbientFishRuntime.Member, double[]> last = new IdentityHashMap<>();
        int followed = 0;
        for (int t = 0; t < 150; t++) {
            TestClient.tick(test, 1);
            Map<AmbientFishRuntime.Member, double[]> now = new IdentityHashMap<>();
            for (AmbientFishRuntime.DomainState st : runtime.domains.values()) {
                for (int i = 0; i < st.members.size(); i++) {
                    // Index i of members is taken to match index i of posL, posY and posD in the
                    // same domain.
                    double[] at = {st.originX() + st.engine.posL()[i], st.originY() + st.engine.posY()[i],
                            st.originZ() + st.engine.posD()[i]};
                    double[] before = last.get(st.members.get(i));
                    // A fish first seen this tick has no earlier position and is only recorded.
                    if (before != null) {
                        followed++;
                        double moved = Math.sqrt(Math.pow(at[0] - before[0], 2) + Math.pow(at[1] - before[1], 2)
                                + Math.pow(at[2] - before[2], 2));
                        // Normal swimming moves well under a block per tick, e.g. offsets of 0.3,
                        // 0.1 and 0.2 give sqrt(0.14), about 0.37.
                        assertTrue(moved < 1.0, "a fish jumped " + moved + " blocks at tick " + t);
                    }
                    now.put(st.members.get(i), at);
                }
            }
            // Replacing the map wholesale drops fish that left, so a despawned member is never
            // compared again.
            last = now;
        }
        // Guards against a pass in which no fish ever lived two ticks and nothing was checked.
        assertTrue(followed > 0);
        // Clears the client's ambient fish so they do not leak into later tests.
        ClientAmbientFish.clear();
    }
}
