// Stand-in for Forge's DataPackRegistryEvent: NewRegistry collects the datapack registries a mod adds, with their codecs.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.bus.EventBus;
import org.jetbrains.annotations.Nullable;

public final class DataPackRegistryEvent {
    private DataPackRegistryEvent() {
    }

    public static final class NewRegistry {
        public static final EventBus<NewRegistry> BUS = EventBus.create(NewRegistry.class);

        /** One datapack registry: its key, the codec of its JSON entries and the codec sent to clients (null: not synced). */
        public record DataPackRegistryData<T>(ResourceKey<Registry<T>> key, Codec<T> codec, @Nullable Codec<T> networkCodec) {
        }

        private final List<DataPackRegistryData<?>> registries = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec, @Nullable Codec<T> networkCodec) {
            registries.add(new DataPackRegistryData<>(key, codec, networkCodec));
        }

        /** The registries added so far, in order. */
        public List<DataPackRegistryData<?>> getRegistries() {
            return Collections.unmodifiableList(registries);
        }
    }
}
