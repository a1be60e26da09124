/*
 * Builds a MinecraftServer over a world folder with a plains biome and a seed, and adds players
 * through join. tick drives time, running the server and then the mod's ServerTickHandler on each
 * tick. Commands run through a separate dispatcher holding only what FishtasticCommand registers.
 * payloads and messages read back the packets recorded on a player's connection. waterVisit
 * searches chunks for an open ecology visit and turns the one it finds into river water.
 */
package grill24.fishtastic.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.command.FishtasticCommand;
import grill24.fishtastic.config.FishtasticServerConfig;
import grill24.fishtastic.ecology.VisitId;
import grill24.fishtastic.ecology.VisitWindows;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.ModLoader;

/** A stand-in server with the mod's commands, and what its players were sent. */
public final class TestServer {
    public final MinecraftServer server;
    /**
     * Separate from any dispatcher inside the server; run executes commands only against this one.
     */
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public TestServer(Path world, long seed) {
        // The biome lookup throws if plains is not registered; a second instance on the same
        // folder and seed acts as a restart.
        server = new MinecraftServer(world, ModLoader.load(),
                ModLoader.load().lookupOrThrow(Registries.BIOME).get(Identifier.withDefaultNamespace("plains")).orElseThrow(),
                seed);
        FishtasticCommand.register(dispatcher);
    }

    public ServerPlayer join(String name, boolean op) {
        // nameUUIDFromBytes makes the id depend only on the name, so a player rejoining by name
        // gets the same UUID.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player,
                CommonListenerCookie.createInitial(profile, false));
        if (op) {
            server.getPlayerList().op(profile);
        }
        return player;
    }

    /** A player who joins from this process's client, over its local connection. */
    public ServerPlayer joinClient(String name) {
        return Minecraft.getInstance().joinIntegratedServer(server,
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
    }

    /** Ticks the server, then the client, so what one sends the other handles. */
    public void exchange() {
        tick(1);
        Minecraft.getInstance().tick();
    }

    /**
     * Finds a chunk whose visit is open at tick {@code tick} and ends within 600 ticks after, and
     * makes it river water six blocks deep below sea level; returns the chunk.
     */
    public int[] waterVisit(long tick) {
        long seed = EcologySeedSync.seedFor(server.overworld());
        return waterVisit(tick, id -> id.end(seed, FishtasticServerConfig.visitWindowParams()) < tick + 600);
    }

    /** As {@link #waterVisit(long)}, for the first open visit that {@code wanted} accepts. */
    public int[] waterVisit(long tick, Predicate<VisitId> wanted) {
        ServerLevel level = server.overworld();
        long seed = EcologySeedSync.seedFor(level);
        VisitWindows.Params params = FishtasticServerConfig.visitWindowParams();
        // Scans 601 by 601 chunks, x outer and z inner, so chunk (-300, -300) is tested first and
        // the first match wins. A match needs the window at this tick to be open, that window to
        // host a visit, and wanted to accept its VisitId; when no chunk qualifies, the method
        // throws IllegalStateException.
        for (int cx = -300; cx <= 300; cx++) {
            for (int cz = -300; cz <= 300; cz++) {
                long window = VisitWindows.windowIndex(seed, cx, cz, tick, params);
                if (VisitWindows.isOpenAt(seed, cx, cz, tick, window, params)
                        && VisitWindows.hostsVisit(seed, cx, cz, window, params)
                        && wanted.test(new VisitId(level.dimension().identifier().toString(), cx, cz, window))) {
                    // river edits the world before the coordinates are returned, so the caller
                    // gets a chunk ready to fish in.
                    river(cx, cz);
                    return new int[] {cx, cz};
                }
            }
        }
        throw new IllegalStateException("no visit");
    }

    /** Makes a chunk river water from y 57 to 62. */
    public void river(int cx, int cz) {
        ServerLevel level = server.overworld();
        Holder<Biome> river = ModLoader.load().lookupOrThrow(Registries.BIOME)
                .get(Identifier.withDefaultNamespace("river")).orElseThrow();
        // Covers the chunk's 16 by 16 columns: chunk 2 spans x 32 to 47, and chunk -1 spans -16 to
        // -1.
        for (int x = cx * 16; x < cx * 16 + 16; x++) {
            for (int z = cz * 16; z < cz * 16 + 16; z++) {
                for (int y = 57; y < 63; y++) {
                    level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState());
                }
                // The biome is set only at y 63, one block above the top water block, in each
                // column.
                level.setBiome(new BlockPos(x, 63, z), river);
            }
        }
    }

    public int run(ServerPlayer player, String command) throws CommandSyntaxException {
        // The source comes from the player, so permissions come from that player; a bad command
        // throws CommandSyntaxException, and otherwise the dispatcher's result is returned.
        return dispatcher.execute(command, player.createCommandSourceStack());
    }

    /** Ticks the server and the mod's tick handler. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Server first, then the handler, once per iteration; tick(60) runs both sixty times.
            server.tickServer();
            ServerTickHandler.onServerTick(server);
        }
    }

    private static List<Packet<?>> sent(ServerPlayer player) {
        // Every packet recorded since the player joined; nothing here clears them, so payloads and
        // messages return the whole history.
        return player.connection.connection.sentPackets();
    }

    public static <T> List<T> payloads(ServerPlayer player, Class<T> type) {
        // Keeps the custom payload packets whose payload has the requested type, in the order
        // sent, and casts each payload.
        return sent(player).stream()
                .filter(p -> p instanceof ClientboundCustomPayloadPacket c && type.isInstance(c.payload()))
                .map(p -> type.cast(((ClientboundCustomPayloadPacket) p).payload()))
                .toList();
    }

    public static List<String> messages(ServerPlayer player) {
        return sent(player).stream()
                .filter(p -> p instanceof ClientboundSystemChatPacket)
                .map(p -> ((ClientboundSystemChatPacket) p).content().getString())
                .toList();
    }

    /** The mod's item of that name. */
    public static Item item(String name) {
        return BuiltInRegistries.ITEM.getValue(Fishtastic.id(name));
    }
}
