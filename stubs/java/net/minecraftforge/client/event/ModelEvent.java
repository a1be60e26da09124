// Stand-in for Forge's ModelEvent: BakingCompleted is posted when the model bakery has baked the models.
package net.minecraftforge.client.event;

import net.minecraft.client.resources.model.ModelBakery;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ModelEvent {
    private ModelEvent() {
    }

    public static final class BakingCompleted {
        public static final EventBus<BakingCompleted> BUS = EventBus.create(BakingCompleted.class);

        private final ModelBakery modelBakery;

        public BakingCompleted(ModelBakery modelBakery) {
            this.modelBakery = modelBakery;
        }

        public ModelBakery getModelBakery() {
            return modelBakery;
        }
    }
}
