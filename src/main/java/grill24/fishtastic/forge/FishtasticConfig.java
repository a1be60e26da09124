package grill24.fishtastic.forge;

/**
 * Forge config registration. The mod's settings are JSON files read on first use
 * ({@code FishtasticServerConfig}, {@code FishtasticClientConfig}), so nothing is registered with Forge.
 */
public final class FishtasticConfig {
    /**
     * Holds only static members and is never instantiated.
     */
    private FishtasticConfig() {
    }

    public static void register() {
    }
}
