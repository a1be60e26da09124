package grill24.fishtastic.network;

import grill24.fishtastic.Fishtastic;

/**
 * Routes the client-bound school packets to the client runtime by name, so no client class is referenced from
 * common code.
 */
final class FishSchoolClientBridge {
    private static final String RUNTIME = "grill24.fishtastic.client.FishSchoolClientRuntime";

    private FishSchoolClientBridge() {
    }

    static <T> void invoke(String method, Class<T> packetType, T packet) {
        try {
            // The runtime class is resolved on each call, and the named method must be public
            // static and take exactly this packet type. A missing class or method is logged and
            // the packet dropped.
            Class.forName(RUNTIME).getMethod(method, packetType).invoke(null, packet);
        } catch (ReflectiveOperationException e) {
            // An exception thrown inside the runtime method arrives wrapped as
            // InvocationTargetException, a ReflectiveOperationException, so it is logged here too.
            Fishtastic.LOGGER.error("Failed to apply fish school packet {}", packetType.getSimpleName(), e);
        }
    }
}
