package grill24.fishtastic.forge.fishtank;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Extra {@link BlockTintSource}s, one per distinct {@code (state, tint index)} pair.
 * The source list only ever grows, so an index once handed out stays valid.
 *
 * <p>Wrapped sources look up the block's tint source at render time and delegate
 * to it with the recorded state. When no source is registered they return -1 (white).
 */
public final class FishTankCosmeticTints {

    private record Key(BlockState state, int tint) {
    }

    private static final Map<Key, Integer> INDICES = new HashMap<>();
    /**
     * Copy-on-write lets renderers read the list without the lock taken by index.
     */
    private static final List<BlockTintSource> SOURCES = new CopyOnWriteArrayList<>();

    private FishTankCosmeticTints() {
    }

    /** The shared extra-tint list. */
    public static List<BlockTintSource> sources() {
        return SOURCES;
    }

    /** The stable extra-tint index for a {@code (state, original tint index)} pair; -1 for negative tint indices. */
    public static synchronized int index(BlockState state, int tint) {
        // Negative tint indices mean untinted and get no extra source.
        if (tint < 0) return -1;
        // Indices are handed out in insertion order, so the value returned always equals the
        // position of its source in the list.
        return INDICES.computeIfAbsent(new Key(state, tint), key -> {
            // Read under the class lock, so two new pairs never receive the same index.
            int i = SOURCES.size();
            SOURCES.add(new BlockTintSource() {
                private BlockTintSource original() {
                    // The block's source is looked up on every call, so sources registered or
                    // replaced after this wrapper was built are still used.
                    return Minecraft.getInstance().getBlockColors().getTintSource(key.state(), key.tint());
                }

                @Override
                public int color(BlockState ignored) {
                    BlockTintSource original = original();
                    // The recorded state replaces the one passed in, so the tint stays that of the
                    // original block.
                    return original == null ? -1 : original.color(key.state());
                }

                @Override
                public int colorInWorld(BlockState ignored, BlockAndTintGetter level, BlockPos pos) {
                    BlockTintSource original = original();
                    return original == null ? -1 : original.colorInWorld(key.state(), level, pos);
                }
            });
            return i;
        });
    }
}
