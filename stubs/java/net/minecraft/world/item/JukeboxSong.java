// Stand-in for Minecraft's JukeboxSong: a song a jukebox plays, with its length.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record JukeboxSong(float lengthInSeconds) {
    public static final Codec<JukeboxSong> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("length_in_seconds").forGetter(JukeboxSong::lengthInSeconds)
    ).apply(i, JukeboxSong::new));
}
