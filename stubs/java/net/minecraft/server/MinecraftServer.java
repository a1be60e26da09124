// Stand-in for Minecraft's integrated server: one overworld, its players, ticking and saving to a world folder.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");

    private final Path worldFolder;
    private final RegistryAccess registries;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final List<Runnable> tasks = new ArrayList<>();
    private int tickCount;

    public MinecraftServer(Path worldFolder, RegistryAccess registries, Holder<Biome> defaultBiome, long seed) {
        this.worldFolder = worldFolder;
        this.registries = registries;
        this.overworld = new ServerLevel(this, Level.OVERWORLD, registries, defaultBiome, seed,
                worldFolder.resolve("data"));
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * Only the overworld is returned; Minecraft's server also holds the Nether and the End.
     */
    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    /** Server-wide saved data lives with the overworld's. */
    public DimensionDataStorage getDataStorage() {
        return overworld.getDataStorage();
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    /**
     * Always true here; in Minecraft only the integrated server answers true.
     */
    public boolean isSingleplayer() {
        return true;
    }

    public int getProfilePermissions(GameProfile profile) {
        // Every op gets level 4 here; Minecraft uses the level stored with the op entry.
        return playerList.isOp(profile) ? 4 : 0;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Runs the task on the server thread, in this or the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One tick: what the players sent, the work it queued, then every level. */
    public void tickServer() {
        tickCount++;
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.connection.tick();
        }
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
    }

    /**
     * Only saved data is written; Minecraft also writes every level's chunks here.
     */
    public void saveAllChunks() {
        for (ServerLevel level : getAllLevels()) {
            level.getDataStorage().saveAndJoin();
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.ZERO, overworld, 4, this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }
}
