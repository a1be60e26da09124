package grill24.fishtastic.client;

import grill24.fishtastic.network.CompanionFeedbackPacket;

import org.jetbrains.annotations.Nullable;

/** The server's last answer to a companion action, until a screen shows it. */
public final class CompanionClientState {
    private static @Nullable CompanionFeedbackPacket.Outcome recentFeedback;

    /**
     * A newer answer replaces one that has not been shown yet.
     */
    public static final CompanionFeedbackPacket.ClientHandler PACKET_HANDLER = packet -> recentFeedback = packet.outcome();

    private CompanionClientState() {
    }

    /** The answer not yet shown, taken so it is shown once. */
    public static @Nullable CompanionFeedbackPacket.Outcome consumeRecentFeedback() {
        CompanionFeedbackPacket.Outcome outcome = recentFeedback;
        // Cleared on read, so a second call returns null until the next answer arrives.
        recentFeedback = null;
        return outcome;
    }

    public static void reset() {
        recentFeedback = null;
    }
}
