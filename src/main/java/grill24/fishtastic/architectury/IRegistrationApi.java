package grill24.fishtastic.architectury;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

/** Registers the mod's content on whichever loader runs it. */
public interface IRegistrationApi {
    /** Registers {@code fishtastic:name} in {@code registry}, made by {@code factory}. */
    <T, V extends T> Holder<V> register(ResourceKey<? extends Registry<T>> registry, String name, Supplier<V> factory);

    /** Registers a block, and a block item of the same name once items may be registered. */
    Holder<Block> registerBlockWithItem(String name, Supplier<Block> factory);
}
