// Stand-in for Forge's EventBus (EventBus 7): the listeners of one event type, called in order by post().
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventBus<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    public static <T> EventBus<T> create(Class<T> type) {
        return new EventBus<>();
    }

    public static <T> EventBus<T> create(BusGroup group, Class<T> type) {
        return group.bus(type);
    }

    EventBus() {
    }

    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    /** Calls every listener with {@code event}, in the order they were added; returns the event. */
    public T post(T event) {
        for (Consumer<T> listener : listeners) listener.accept(event);
        return event;
    }
}
