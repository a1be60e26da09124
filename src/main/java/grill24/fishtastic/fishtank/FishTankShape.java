package grill24.fishtastic.fishtank;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.data.Quest;

import java.util.Locale;
import java.util.function.Predicate;

import grill24.FishtasticRegistries;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.Registry;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;

/** The outline a fish tank is assembled in. Every shape but the rectangle is unlocked by its quest. */
public enum FishTankShape {
    RECTANGLE,
    L_SHAPE;

    /**
     * Sent as the ordinal. Reordering or inserting constants changes which shape an existing
     * number means.
     */
    public static final StreamCodec<ByteBuf, FishTankShape> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(ordinal -> values()[ordinal], FishTankShape::ordinal);

    /** The quest {@code fishtastic:<shape>_tank} unlocks this shape once claimed. */
    public boolean isUnlockedFor(Registry<Quest> quests, Predicate<ResourceKey<Quest>> claimed) {
        // The rectangle needs no quest.
        if (this == RECTANGLE) {
            return true;
        }
        // The key comes from the lower-cased name, e.g. L_SHAPE looks up fishtastic:l_shape_tank.
        ResourceKey<Quest> quest = ResourceKey.create(FishtasticRegistries.QUEST_REGISTRY_KEY,
                Fishtastic.id(name().toLowerCase(Locale.ROOT) + "_tank"));
        // A shape whose quest is not registered stays locked, whatever the claimed test says.
        return quests.containsKey(quest) && claimed.test(quest);
    }
}
