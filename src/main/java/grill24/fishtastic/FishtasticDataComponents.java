/*
 * Registers two item data components through one helper: a fish size stored as a Float and a fish
 * quality stored as a FishQuality.Quality. Both are persistent, so their values are saved with the
 * stack through the given codec. The holders stay null until registerDataComponents runs.
 */
package grill24.fishtastic;

import com.mojang.serialization.Codec;

import grill24.fishtastic.architectury.RegistrationApiSided;
import grill24.fishtastic.component.FishQuality;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;

/** The mod's item data components. */
public final class FishtasticDataComponents {
    /** A fish's size in centimetres. */
    public static Holder<DataComponentType<Float>> FISH_SIZE;
    public static Holder<DataComponentType<FishQuality.Quality>> FISH_QUALITY;

    private FishtasticDataComponents() {
    }

    public static void registerDataComponents() {
        FISH_SIZE = register("fish_size", () -> DataComponentType.<Float>builder().persistent(Codec.FLOAT).build());
        FISH_QUALITY = register("fish_quality",
                () -> DataComponentType.<FishQuality.Quality>builder().persistent(FishQuality.Quality.CODEC).build());
    }

    /**
     * The shared T makes the returned holder's type match the factory's, so callers need no cast.
     */
    private static <T> Holder<DataComponentType<T>> register(String name, Supplier<DataComponentType<T>> factory) {
        return RegistrationApiSided.getInstance().register(Registries.DATA_COMPONENT_TYPE, name, factory);
    }
}
