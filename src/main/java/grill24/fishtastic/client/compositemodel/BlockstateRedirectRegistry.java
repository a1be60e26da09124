/*
 * Holds the blockstate redirect map in a static field, replaced whole by update.
 */
package grill24.fishtastic.client.compositemodel;

import java.util.Map;

import net.minecraft.resources.Identifier;

/** The blockstate map of the last resource reload. */
public final class BlockstateRedirectRegistry {
    /**
     * Volatile, so a reader on another thread sees the latest map; starts empty.
     */
    private static volatile Map<Identifier, Identifier> redirects = Map.of();

    private BlockstateRedirectRegistry() {
    }

    public static void update(Map<Identifier, Identifier> map) {
        redirects = map;
    }
}
