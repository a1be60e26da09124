package grill24.fishtastic.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/** An offer of the shop. No field of it is read yet. */
public record ShopEntry() {
    public static final Codec<ShopEntry> CODEC = MapCodec.unit(new ShopEntry()).codec();

    /** Tokens per reroll step: the n-th reroll of a day costs n + 1 steps. */
    private static final int REFRESH_COST_STEP = 10;

    /** The token cost of the next reroll, after {@code refreshCount} rerolls. */
    public static int refreshCost(int refreshCount) {
        // Negative counts are treated as zero. For example, 0 rerolls cost 10 tokens and 2 rerolls
        // cost 30.
        return REFRESH_COST_STEP * (Math.max(0, refreshCount) + 1);
    }
}
