package grill24.fishtastic.itemeffect;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/** An effect an item carries. No field of it is read yet. */
public record ItemEffect() {
    public static final Codec<ItemEffect> CODEC = MapCodec.unit(new ItemEffect()).codec();
}
