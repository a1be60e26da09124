/*
 * Picks ambient domain patches in two passes over the patches sorted nearest first. Every occupied
 * patch is kept, whatever the budget or radius. Unoccupied patches are then added in distance
 * order until the chosen count reaches `maxDomains` or a patch lies beyond `radiusSquared`.
 */
package grill24.fishtastic.client.ambient;

import grill24.fishsim.ambient.WaterDiscovery;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Which discovered water patches may hold ambient domains: those already holding fish first, then the
 * nearest, up to the budget's domain count and within its radius.
 */
public final class AmbientPatchSelection {
    private AmbientPatchSelection() {
    }

    /** The chosen patches, and each one's squared distance from the player. */
    public record Selection(List<WaterDiscovery.Patch> patches, Map<Long, Integer> distances) {
    }

    public static Selection select(List<WaterDiscovery.Patch> live, Map<Long, Integer> nearestSquaredDistances,
                                   Set<Long> occupied, int maxDomains, int radiusSquared) {
        List<WaterDiscovery.Patch> byDistance = new ArrayList<>(live);
        // A patch with no known distance sorts last as `Integer.MAX_VALUE`. Equal distances are
        // ordered by key, so the same input always gives the same order.
        byDistance.sort(Comparator.<WaterDiscovery.Patch>comparingInt(
                        p -> nearestSquaredDistances.getOrDefault(p.key(), Integer.MAX_VALUE))
                .thenComparingLong(WaterDiscovery.Patch::key));
        List<WaterDiscovery.Patch> chosen = new ArrayList<>();
        for (WaterDiscovery.Patch patch : byDistance) {
            if (occupied.contains(patch.key())) {
                chosen.add(patch);
            }
        }
        // Occupied patches count toward `maxDomains`. With a limit of 3 and two occupied patches,
        // one more is added; with four occupied, all four stay and none is added. The list is
        // sorted, so the first patch past the radius ends the pass, because every later patch is
        // at least as far.
        for (WaterDiscovery.Patch patch : byDistance) {
            int distance = nearestSquaredDistances.getOrDefault(patch.key(), Integer.MAX_VALUE);
            if (chosen.size() >= maxDomains || distance > radiusSquared) {
                break;
            }
            if (!occupied.contains(patch.key())) {
                chosen.add(patch);
            }
        }
        // Insertion order matches `chosen`: occupied patches first, then newly added ones.
        Map<Long, Integer> distances = new LinkedHashMap<>();
        for (WaterDiscovery.Patch patch : chosen) {
            distances.put(patch.key(), nearestSquaredDistances.getOrDefault(patch.key(), Integer.MAX_VALUE));
        }
        return new Selection(chosen, distances);
    }
}
