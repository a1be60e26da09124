/*
 * Keeps the latest party received for each owner in one static map: apply overwrites the previous
 * entry and reset drops all entries.
 */
package grill24.fishtastic.companion;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The companion parties this client has been sent, by owner. */
public final class CompanionPartyClientCache {
    private static final Map<UUID, CompanionParty> PARTIES = new HashMap<>();

    private CompanionPartyClientCache() {
    }

    public static CompanionParty get(UUID owner) {
        // Owners never sent return CompanionParty.EMPTY, never null.
        return PARTIES.getOrDefault(owner, CompanionParty.EMPTY);
    }

    public static void apply(UUID owner, CompanionParty party) {
        PARTIES.put(owner, party);
    }

    public static void reset() {
        PARTIES.clear();
    }
}
