package grill24.fishtastic.client.util;

/** Client-side work done each client tick. */
public final class ClientTickHandler {
    private ClientTickHandler() {
    }

    public static void tick(float ticks) {
    }
}
