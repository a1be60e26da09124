// Stand-in for Gelatin UI's MenuRegistrationEvent: mods add listeners, and Gelatin posts the event once it starts.
package io.github.currenj.gelatinui.registration.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class MenuRegistrationEvent {
    private static final List<Consumer<MenuRegistrar>> LISTENERS = new ArrayList<>();

    private MenuRegistrationEvent() {
    }

    public static void registerListener(Consumer<MenuRegistrar> listener) {
        LISTENERS.add(listener);
    }

    /** Gelatin's side: hands every listener the registrar. */
    public static void post() {
        MenuRegistrar registrar = MenuRegistration::register;
        LISTENERS.forEach(listener -> listener.accept(registrar));
    }

    /** Takes the menus of one mod. */
    @FunctionalInterface
    public interface MenuRegistrar {
        void registerDebugMenu(String menuId);
    }
}
