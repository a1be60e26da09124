// Stand-in for Forge's ClientPlayerNetworkEvent: the client player joined (LoggingIn) or left (LoggingOut) a server.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ClientPlayerNetworkEvent {
    private ClientPlayerNetworkEvent() {
    }

    /**
     * Carries no player or connection, unlike Forge's event.
     */
    public record LoggingIn() {
        public static final EventBus<LoggingIn> BUS = EventBus.create(LoggingIn.class);
    }

    public record LoggingOut() {
        public static final EventBus<LoggingOut> BUS = EventBus.create(LoggingOut.class);
    }
}
