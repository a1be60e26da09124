// Stand-in for Minecraft's Level: one world's registries, biomes, clock and weather, as the host keeps them.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;

public class Level {
    private final RegistryAccess registryAccess;
    private final Holder<Biome> defaultBiome;
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private long overworldClockTime;
    private boolean raining;
    private boolean thundering;

    public Level(RegistryAccess registryAccess, Holder<Biome> defaultBiome) {
        this.registryAccess = registryAccess;
        this.defaultBiome = defaultBiome;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** The biome of the column at {@code pos}. */
    public Holder<Biome> getBiome(BlockPos pos) {
        return biomes.getOrDefault(column(pos), defaultBiome);
    }

    public void setBiome(BlockPos pos, Holder<Biome> biome) {
        biomes.put(column(pos), biome);
    }

    private static long column(BlockPos pos) {
        return ((long) pos.getX() << 32) ^ (pos.getZ() & 0xFFFFFFFFL);
    }

    public int getSeaLevel() {
        return 63;
    }

    /** The overworld's time of day clock, in ticks since the world began. */
    public long getOverworldClockTime() {
        return overworldClockTime;
    }

    public void setOverworldClockTime(long time) {
        this.overworldClockTime = time;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }
}
