package grill24.fishtastic.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** A quest; finishing it may unlock a companion species. */
public record Quest(Optional<Identifier> companion) {
    /**
     * The companion key is optional; when it is absent the quest unlocks no companion.
     */
    public static final Codec<Quest> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.optionalFieldOf("companion").forGetter(Quest::companion)
    ).apply(i, Quest::new));

    /** The companion species a completed or claimed quest unlocks. */
    public static Optional<Identifier> companionUnlockedBy(Quest quest, boolean completed, boolean claimed) {
        // Either flag is enough: a claimed quest unlocks its companion even if it is not marked
        // completed.
        return completed || claimed ? quest.companion() : Optional.empty();
    }
}
