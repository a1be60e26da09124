package grill24.fishtastic.client;

import grill24.fishtastic.network.CosmeticCaptureSyncPacket;

/** The client's view of tank cosmetic capture, as the server last sent it. */
public final class CosmeticCaptureClientState {
    private CosmeticCaptureClientState() {
    }

    public static void apply(CosmeticCaptureSyncPacket packet) {
    }

    public static void tickGizmos() {
    }

    public static void reset() {
    }
}
