// Stand-in for Minecraft's Level: one world's blocks, registries, biomes, clock and weather, as the host keeps them.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.jetbrains.annotations.Nullable;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("the_nether"));

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Holder<Biome> defaultBiome;
    private final boolean clientSide;
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;
    private long overworldClockTime;
    private boolean raining;
    private boolean thundering;

    public Level(RegistryAccess registryAccess, Holder<Biome> defaultBiome) {
        this(OVERWORLD, registryAccess, defaultBiome, false);
    }

    public Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, Holder<Biome> defaultBiome,
                 boolean clientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.defaultBiome = defaultBiome;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /** The server that runs this level; none for a client's level. */
    public @Nullable MinecraftServer getServer() {
        return null;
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

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Every chunk of the stand-in world is loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        onBlockStateChange(pos, old, state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public int getSeaLevel() {
        return 63;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** One tick: game time and the day clock advance. */
    public void tick() {
        gameTime++;
        overworldClockTime++;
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
