// Stand-in for Minecraft's Level: one world's blocks and block entities, registries, recipes, biomes, clock and weather, as the host keeps them.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION,
            Identifier.withDefaultNamespace("the_nether"));

    /** The recipes every level knows: the stand-in's are fixed. */
    protected static final RecipeManager RECIPES = new RecipeManager();

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Holder<Biome> defaultBiome;
    private final boolean clientSide;
    private final Map<Long, Holder<Biome>> biomes;
    private final Map<BlockPos, BlockState> blocks;
    /** The block entities of the placed blocks that have one. */
    private final Map<BlockPos, BlockEntity> blockEntities;
    /** Number of fluid blocks in each 16x16x16 section, by packed section position. */
    private final Map<Long, Integer> fluidCellsBySection;
    /** Blocks that give off light, and how much. */
    private final Map<BlockPos, Integer> lightSources;
    /** The highest block that stops sky light in each column. */
    private final Map<Long, Integer> skyTop;
    /**
     * Seeded with zero here, so every level draws the same sequence. Minecraft gives each level a
     * random source with no fixed seed.
     */
    private final RandomSource random = RandomSource.create(0L);
    private final TickRateManager tickRateManager = new TickRateManager();
    /** The level whose world this one shows (a client's copy of the server's level), or none. */
    private final @Nullable Level shown;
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
        this.shown = null;
        this.biomes = new HashMap<>();
        this.blocks = new HashMap<>();
        this.blockEntities = new HashMap<>();
        this.fluidCellsBySection = new HashMap<>();
        this.lightSources = new HashMap<>();
        this.skyTop = new HashMap<>();
    }

    /** A client's copy of {@code shown}: the same blocks, biomes, time and weather, as received from it. */
    protected Level(Level shown) {
        this.dimension = shown.dimension;
        this.registryAccess = shown.registryAccess;
        this.defaultBiome = shown.defaultBiome;
        this.clientSide = true;
        this.shown = shown;
        this.biomes = shown.biomes;
        this.blocks = shown.blocks;
        this.blockEntities = shown.blockEntities;
        this.fluidCellsBySection = shown.fluidCellsBySection;
        this.lightSources = shown.lightSources;
        this.skyTop = shown.skyTop;
    }

    /** The level whose world this one shows, or none. */
    protected @Nullable Level shownLevel() {
        return shown;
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
        return ChunkPos.pack(pos.getX(), pos.getZ());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Every block entity of this level. */
    protected Collection<BlockEntity> blockEntities() {
        return blockEntities.values();
    }

    public RecipeAccess recipeAccess() {
        return RECIPES;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Every chunk of the stand-in world is loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        // Always true in this stub. Minecraft answers true only where the chunk holding the
        // position is loaded.
        return true;
    }

    /**
     * The flags are ignored here, so no neighbor updates or client syncing ever happen. In
     * Minecraft the flags choose these, and the 3 passed by setBlockAndUpdate means notify
     * neighbors and send to clients.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                blockEntities.put(pos, entityBlock.newBlockEntity(pos, state));
            }
        }
        trackFluid(pos, old, -1);
        trackFluid(pos, state, 1);
        if (state.getLightEmission() > 0) {
            lightSources.put(pos, state.getLightEmission());
        } else {
            lightSources.remove(pos);
        }
        trackSky(pos, old, state);
        onBlockStateChange(pos, old, state);
        return true;
    }

    private void trackFluid(BlockPos pos, BlockState state, int change) {
        if (!state.getFluidState().isEmpty()) {
            fluidCellsBySection.merge(sectionKey(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4), change,
                    (a, b) -> a + b == 0 ? null : a + b);
        }
    }

    private static long sectionKey(int sectionX, int sectionY, int sectionZ) {
        return BlockPos.asLong(sectionX, sectionY, sectionZ);
    }

    private void trackSky(BlockPos pos, BlockState old, BlockState state) {
        long column = column(pos);
        Integer top = skyTop.get(column);
        if (state.isSolid()) {
            if (top == null || pos.getY() > top) skyTop.put(column, pos.getY());
        } else if (old.isSolid() && top != null && top == pos.getY()) {
            skyTop.remove(column);
            for (int y = pos.getY() - 1; y >= getMinY(); y--) {
                if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isSolid()) {
                    skyTop.put(column, y);
                    break;
                }
            }
        }
    }

    public int getMinY() {
        // Fixed for every dimension here, the nether key included. Minecraft takes the build range
        // from each dimension type, so the nether's starts at 0 with a height of 256.
        return -64;
    }

    public int getHeight() {
        return 384;
    }

    public int getMinSectionY() {
        return getMinY() >> 4;
    }

    /** Every chunk is loaded: the chunk is a view over this level's blocks. */
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        // A fresh chunk is built on every call, and status and load are ignored. Minecraft may
        // return null when the chunk is not loaded and load is false.
        int count = getHeight() >> 4;
        LevelChunkSection[] sections = new LevelChunkSection[count];
        for (int i = 0; i < count; i++) {
            int sectionY = getMinSectionY() + i;
            sections[i] = new LevelChunkSection(this, chunkX, sectionY, chunkZ,
                    fluidCellsBySection.containsKey(sectionKey(chunkX, sectionY, chunkZ)));
        }
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ), sections);
    }

    /** Whether no block that stops sky light lies above this position. */
    public boolean canSeeSky(BlockPos pos) {
        Integer top = skyTop.get(column(pos));
        return top == null || top <= pos.getY();
    }

    /** Sky light is 15 under open sky and 0 elsewhere; block light falls by one per block from each source. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Light here passes through every block. Minecraft's light engine spreads light block by
        // block, and opaque blocks stop it. Sky light there also dims gradually under overhangs
        // instead of dropping straight to 0.
        if (layer == LightLayer.SKY) {
            return canSeeSky(pos) ? 15 : 0;
        }
        int light = 0;
        for (Map.Entry<BlockPos, Integer> source : lightSources.entrySet()) {
            light = Math.max(light, source.getValue() - source.getKey().distManhattan(pos));
        }
        return light;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.SKY, pos), getBrightness(LightLayer.BLOCK, pos));
    }

    /** Rain or snow falls only while it rains, under open sky; snow where the biome is cold enough. */
    public Biome.Precipitation precipitationAt(BlockPos pos) {
        if (!isRaining() || !canSeeSky(pos)) {
            return Biome.Precipitation.NONE;
        }
        return getBiome(pos).value().coldEnoughToSnow(pos, getSeaLevel()) ? Biome.Precipitation.SNOW
                : Biome.Precipitation.RAIN;
    }

    public RandomSource getRandom() {
        return random;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    /** Walks the blocks along the ray, from its start, and stops in the first block the context says stops it. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);
        double nextX = stepX == 0 ? Double.POSITIVE_INFINITY : (stepX > 0 ? x + 1 - from.x : from.x - x) * deltaX;
        double nextY = stepY == 0 ? Double.POSITIVE_INFINITY : (stepY > 0 ? y + 1 - from.y : from.y - y) * deltaY;
        double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY : (stepZ > 0 ? z + 1 - from.z : from.z - z) * deltaZ;
        Direction back = nearest(-dx, -dy, -dz);
        double t = 0.0;
        Direction face = back;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            if (context.stopsAt(this, pos, getBlockState(pos))) {
                // The hit lies where the ray enters the block's whole cube. Minecraft clips
                // against the block's shape, so a partial block such as a slab is hit on its real
                // surface.
                return new BlockHitResult(from.add(dx * t, dy * t, dz * t), face, pos);
            }
            if (nextX <= nextY && nextX <= nextZ) {
                t = nextX;
                nextX += deltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (nextY <= nextZ) {
                t = nextY;
                nextY += deltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = nextZ;
                nextZ += deltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, back, BlockPos.containing(to));
    }

    /** The face whose outward step lies closest to this direction. */
    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        if (ax >= ay && ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public int getSeaLevel() {
        // Fixed at 63 here for every dimension. Minecraft takes it from the level's generator
        // settings, which differ in the nether.
        return 63;
    }

    public long getGameTime() {
        return shown != null ? shown.getGameTime() : gameTime;
    }

    /** One tick: game time and the day clock advance. */
    public void tick() {
        gameTime++;
        overworldClockTime++;
    }

    /** The overworld's time of day clock, in ticks since the world began. */
    public long getOverworldClockTime() {
        return shown != null ? shown.getOverworldClockTime() : overworldClockTime;
    }

    public void setOverworldClockTime(long time) {
        this.overworldClockTime = time;
    }

    public boolean isRaining() {
        return shown != null ? shown.isRaining() : raining;
    }

    public boolean isThundering() {
        return shown != null ? shown.isThundering() : thundering;
    }

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }
}
