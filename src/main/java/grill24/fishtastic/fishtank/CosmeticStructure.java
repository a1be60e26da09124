package grill24.fishtastic.fishtank;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/** A decoration structure for fish tanks. No field of it is read yet. */
public record CosmeticStructure() {
    /**
     * Decodes any map to the one empty value and encodes as an empty map.
     */
    public static final Codec<CosmeticStructure> CODEC = MapCodec.unit(new CosmeticStructure()).codec();
}
