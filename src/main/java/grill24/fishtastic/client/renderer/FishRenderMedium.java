/*
 * Holds one global wet/dry flag that item models read through the Submerged conditional property.
 * resolve sets the flag only for one model resolution and restores the previous value in a finally
 * block. That keeps an exception or a nested call from leaving it changed. setForced overrides the
 * flag: WET and DRY pin it, while AUTO passes the current value through.
 */
package grill24.fishtastic.client.renderer;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class FishRenderMedium {
    private FishRenderMedium() {}

    public enum Forced {
        AUTO,
        WET,
        DRY
    }

    /**
     * Shared static state; only meaningful while resolve is running.
     */
    private static boolean wet;
    private static Forced forced = Forced.AUTO;

    public static boolean wet() {
        return switch (forced) {
            case AUTO -> wet;
            case WET -> true;
            case DRY -> false;
        };
    }

    /**
     * Returns the old value so resolve can restore it afterwards.
     */
    public static boolean set(boolean value) {
        boolean previous = wet;
        wet = value;
        return previous;
    }

    public static void resolve(ItemModelResolver resolver, ItemStackRenderState state, ItemStack stack,
            boolean wet) {
        boolean previous = set(wet);
        try {
            // Resolves in the FIXED display context with no level or entity.
            resolver.updateForTopItem(state, stack, ItemDisplayContext.FIXED, null, null, 0);
        } finally {
            set(previous);
        }
    }

    public static Forced forced() {
        return forced;
    }

    public static void setForced(Forced value) {
        forced = value;
    }

    /**
     * Ignores its arguments and reports FishRenderMedium.wet(), so it reflects the flag set by the
     * surrounding resolve call.
     */
    public record Submerged() implements ConditionalItemModelProperty {
        /**
         * The property has no fields, so a unit codec always yields the same instance.
         */
        public static final MapCodec<Submerged> MAP_CODEC = MapCodec.unit(new Submerged());

        @Override
        public boolean get(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed,
                ItemDisplayContext display) {
            return FishRenderMedium.wet();
        }

        @Override
        public MapCodec<Submerged> type() {
            return MAP_CODEC;
        }
    }
}
