package grill24.fishtastic;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's id and logger. */
public final class Fishtastic {
    private static final String MOD_ID = "fishtastic";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private Fishtastic() {
    }

    /** An id in the mod's namespace. */
    public static Identifier id(String path) {
        // For example, id("fish_tank") gives fishtastic:fish_tank, the id every registration
        // helper here uses.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
