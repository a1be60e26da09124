// Stand-in for Minecraft's ExtraCodecs: only its LateBoundIdMapper, a two-way map of ids and values filled at start-up.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    public static final class LateBoundIdMapper<I, V> {
        private final Map<I, V> idToValue = new HashMap<>();
        private final Map<V, I> valueToId = new HashMap<>();

        public LateBoundIdMapper<I, V> put(I id, V value) {
            idToValue.put(id, value);
            valueToId.put(value, id);
            return this;
        }

        public @Nullable V getValue(I id) {
            return idToValue.get(id);
        }

        public @Nullable I getId(V value) {
            return valueToId.get(value);
        }
    }
}
