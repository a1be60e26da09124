package grill24.fishtastic.client.util;

/** The fish swimming in the fish tanks the client sees. */
public final class ClientTankFlocks {
    private ClientTankFlocks() {
    }

    /** Advances every tank's fish by one client tick. */
    public static void tickAll() {
    }

    /** Forgets every tank's fish. */
    public static void clear() {
    }
}
