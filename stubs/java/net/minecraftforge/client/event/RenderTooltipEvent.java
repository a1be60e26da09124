// Stand-in for Forge's RenderTooltipEvent: GatherComponents lets mods edit an item's tooltip lines before it is drawn.
package net.minecraftforge.client.event;

import com.mojang.datafixers.util.Either;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RenderTooltipEvent {
    private RenderTooltipEvent() {
    }

    public static final class GatherComponents {
        public static final EventBus<GatherComponents> BUS = EventBus.create(GatherComponents.class);

        private final ItemStack itemStack;
        private final List<Either<Component, TooltipComponent>> tooltipElements;

        /** {@code tooltipElements} is the tooltip being built (mutable); listeners edit it in place. */
        public GatherComponents(ItemStack itemStack, List<Either<Component, TooltipComponent>> tooltipElements) {
            this.itemStack = itemStack;
            this.tooltipElements = tooltipElements;
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public List<Either<Component, TooltipComponent>> getTooltipElements() {
            return tooltipElements;
        }
    }
}
