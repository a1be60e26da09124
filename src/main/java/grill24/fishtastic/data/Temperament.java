package grill24.fishtastic.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/** A companion temperament. No field of it is read yet. */
public record Temperament() {
    /**
     * Decodes any map to the one empty value and encodes as an empty map.
     */
    public static final Codec<Temperament> CODEC = MapCodec.unit(new Temperament()).codec();
}
