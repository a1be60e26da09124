// Stand-in for Minecraft's HolderSet: the entries of a tag, or a plain list of entries.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Either<TagKey<T>, List<Holder<T>>> unwrap();

    boolean contains(Holder<T> holder);

    default Stream<Holder<T>> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    static <T> HolderSet<T> direct(List<Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return new HolderSet<>() {
            @Override
            public Either<TagKey<T>, List<Holder<T>>> unwrap() {
                return Either.right(copy);
            }

            @Override
            public boolean contains(Holder<T> holder) {
                return copy.stream().anyMatch(h -> h == holder
                        || h.unwrapKey().isPresent() && h.unwrapKey().equals(holder.unwrapKey()));
            }

            @Override
            public java.util.Iterator<Holder<T>> iterator() {
                return copy.iterator();
            }
        };
    }

    /** The entries of a tag, read from the registry each time, so a reload of the tag shows. */
    static <T> HolderSet<T> named(Registry<T> registry, TagKey<T> tag) {
        return new HolderSet<>() {
            @Override
            public Either<TagKey<T>, List<Holder<T>>> unwrap() {
                return Either.left(tag);
            }

            @Override
            public boolean contains(Holder<T> holder) {
                return holder.is(tag);
            }

            @Override
            public java.util.Iterator<Holder<T>> iterator() {
                return registry.getTagOrEmpty(tag).iterator();
            }
        };
    }
}
