// Stand-in for Forge's RegisterClientTooltipComponentFactoriesEvent: maps tooltip data types to their client tooltip parts.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RegisterClientTooltipComponentFactoriesEvent {
    public static final EventBus<RegisterClientTooltipComponentFactoriesEvent> BUS =
            EventBus.create(RegisterClientTooltipComponentFactoriesEvent.class);

    private final Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> factories =
            new LinkedHashMap<>();

    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        factories.put(type, component -> factory.apply(type.cast(component)));
    }

    public Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> getFactories() {
        return Collections.unmodifiableMap(factories);
    }
}
