// Stand-in for Minecraft's RegistryCodecs: the codec of a holder set, written "#tag", "id" or ["id", ...].
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.tags.TagKey;

/**
 * Offers only the tag-or-ids homogeneousList; the game's class also has overloads that take an
 * element codec and can accept inline elements.
 */
public final class RegistryCodecs {
    private RegistryCodecs() {
    }

    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, HolderSet<E> set) {
                // Encodes with any ops, without the game's check that the set belongs to the
                // registry set the ops carry.
                return set.unwrap().left().<DataResult<T>>map(tag -> DataResult.success(ops.createString("#" + tag.location())))
                        .orElseGet(() -> {
                            List<T> ids = new ArrayList<>();
                            for (Holder<E> holder : set) {
                                if (holder.unwrapKey().isEmpty()) return DataResult.error(() -> "Unnamed entry in " + key);
                                ids.add(ops.createString(holder.unwrapKey().get().identifier().toString()));
                            }
                            return DataResult.success(ops.createList(ids));
                        });
            }

            @Override
            public <T> DataResult<HolderSet<E>> parse(DynamicOps<T> ops, T input) {
                if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "Not a registry ops");
                Registry<E> registry = registryOps.<E>registry(key).orElse(null);
                if (registry == null) return DataResult.error(() -> "Unknown registry " + key);
                DataResult<String> single = ops.getStringValue(input);
                if (single.isSuccess() && single.getOrThrow().startsWith("#")) {
                    return Identifier.read(single.getOrThrow().substring(1))
                            .map(id -> HolderSet.named(registry, TagKey.create(key, id)));
                }
                DataResult<List<T>> items = single.isSuccess() ? DataResult.success(List.of(input)) : ops.getList(input);
                return items.flatMap(list -> {
                    List<Holder<E>> holders = new ArrayList<>();
                    for (T item : list) {
                        DataResult<Identifier> id = ops.getStringValue(item).flatMap(Identifier::read);
                        if (id.isError()) return DataResult.errorOf(id);
                        var holder = registry.get(id.getOrThrow());
                        if (holder.isEmpty()) return DataResult.error(() -> "Unknown element " + id.getOrThrow() + " in " + key);
                        holders.add(holder.get());
                    }
                    return DataResult.success(HolderSet.direct(holders));
                });
            }
        };
    }
}
