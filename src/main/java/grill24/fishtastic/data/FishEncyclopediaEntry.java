package grill24.fishtastic.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A species' encyclopedia entry, keyed by the species id: the catches that unlock its sections. */
public record FishEncyclopediaEntry(UnlockThresholds thresholds) {
    /**
     * All three counts are required; an entry missing one fails to decode instead of taking the
     * default thresholds.
     */
    public static final Codec<FishEncyclopediaEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
            UnlockThresholds.CODEC.fieldOf("thresholds").forGetter(FishEncyclopediaEntry::thresholds)
    ).apply(i, FishEncyclopediaEntry::new));

    /** Catches needed for each reward section. */
    public record UnlockThresholds(int bronze, int silver, int gold) {
        public static final Codec<UnlockThresholds> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("bronze").forGetter(UnlockThresholds::bronze),
                Codec.INT.fieldOf("silver").forGetter(UnlockThresholds::silver),
                Codec.INT.fieldOf("gold").forGetter(UnlockThresholds::gold)
        ).apply(i, UnlockThresholds::new));
    }
}
