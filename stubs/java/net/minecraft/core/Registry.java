// Stand-in for Minecraft's Registry: ids, raw ids, holders and tags of one kind of entry.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(@Nullable T value);

    @Nullable T byId(int id);

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Optional<Holder.Reference<T>> get(Identifier id);

    /** The entry with this raw id, if there is one. */
    default Optional<Holder.Reference<T>> get(int id) {
        T value = byId(id);
        return value == null ? Optional.empty() : getResourceKey(value).flatMap(this::get);
    }

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    Set<Identifier> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Holder<T> wrapAsHolder(T value);

    default @Nullable T getValue(@Nullable Identifier id) {
        return id == null ? null : get(id).map(Holder::value).orElse(null);
    }

    default @Nullable T getValue(@Nullable ResourceKey<T> key) {
        return key == null ? null : get(key).map(Holder::value).orElse(null);
    }

    default Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default Optional<T> getOptional(@Nullable ResourceKey<T> key) {
        return Optional.ofNullable(getValue(key));
    }

    default boolean containsKey(Identifier id) {
        return get(id).isPresent();
    }

    default boolean containsKey(ResourceKey<T> key) {
        return get(key).isPresent();
    }

    Stream<Holder.Reference<T>> listElements();

    default Stream<T> stream() {
        return listElements().map(Holder::value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        // Only a MappedRegistry is accepted here; Minecraft registers into any writable registry.
        MappedRegistry raw = (MappedRegistry) registry;
        raw.register(ResourceKey.create(raw.key(), id), value);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }
}
