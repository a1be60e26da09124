// Stand-in for Minecraft's ServerLevel: a level on the server, with its seed, players and saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registries,
                       Holder<Biome> defaultBiome, long seed, Path dataFolder) {
        super(dimension, registries, defaultBiome, false);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    @Override
    public RecipeManager recipeAccess() {
        // Returns the shared RECIPES of Level; Minecraft takes the recipe manager from the server.
        return RECIPES;
    }

    /** One tick: the clock, then the furnaces cook. */
    @Override
    public void tick() {
        super.tick();
        // Only furnaces tick, called directly; Minecraft ticks every block entity through the
        // ticker its block supplies.
        for (BlockEntity blockEntity : List.copyOf(blockEntities())) {
            if (blockEntity instanceof AbstractFurnaceBlockEntity furnace) {
                AbstractFurnaceBlockEntity.serverTick(this, furnace.getBlockPos(), furnace.getBlockState(), furnace);
            }
        }
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        updatePOIOnBlockStateChange(pos, oldState, newState);
    }

    /** Keeps points of interest (beds, workstations) in step with blocks; the stand-in tracks none. */
    public void updatePOIOnBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }
}
