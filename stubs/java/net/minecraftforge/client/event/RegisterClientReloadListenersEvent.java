// Stand-in for Forge's RegisterClientReloadListenersEvent: collects the listeners run on each client resource reload.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RegisterClientReloadListenersEvent {
    public static final EventBus<RegisterClientReloadListenersEvent> BUS =
            EventBus.create(RegisterClientReloadListenersEvent.class);

    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public List<PreparableReloadListener> getListeners() {
        return Collections.unmodifiableList(listeners);
    }
}
