// Stand-in for Minecraft's Biome: a biome loaded from data, with its base temperature.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;

public final class Biome {
    public static final Codec<Biome> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("temperature").forGetter(Biome::getBaseTemperature)
    ).apply(i, Biome::new));

    private final float temperature;

    public Biome(float temperature) {
        this.temperature = temperature;
    }

    public float getBaseTemperature() {
        return temperature;
    }

    /** Snow instead of rain falls where the biome is colder than 0.15. */
    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) {
        // Ignores height; Minecraft cools biomes with altitude.
        return temperature < 0.15F;
    }

    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }
}
