package grill24.fishtastic.component;

import java.util.List;

/**
 * What a charm does to the fishing pool: it may force night fishing, adds {@code nightMultiplierBonus}
 * to the weights at night, and pulls toward fish groups.
 */
public record CharmEffect(
        boolean forceNightFishing,
        float nightMultiplierBonus,
        List<BaitEffect.FishGroupAffinity> fishGroupAffinities) {
}
