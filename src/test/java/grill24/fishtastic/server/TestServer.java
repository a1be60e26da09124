package grill24.fishtastic.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import grill24.fishtastic.GameData;
import grill24.fishtastic.command.FishtasticCommand;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;

/** A stand-in server with the mod's commands, and what its players were sent. */
public final class TestServer {
    public final MinecraftServer server;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public TestServer(Path world, long seed) {
        server = new MinecraftServer(world, GameData.REGISTRIES,
                GameData.REGISTRIES.lookupOrThrow(Registries.BIOME).get(Identifier.withDefaultNamespace("plains")).orElseThrow(),
                seed);
        FishtasticCommand.register(dispatcher);
    }

    public ServerPlayer join(String name, boolean op) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player,
                CommonListenerCookie.createInitial(profile, false));
        if (op) {
            server.getPlayerList().op(profile);
        }
        return player;
    }

    public int run(ServerPlayer player, String command) throws CommandSyntaxException {
        return dispatcher.execute(command, player.createCommandSourceStack());
    }

    /** Ticks the server and the mod's tick handler. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            ServerTickHandler.onServerTick(server);
        }
    }

    private static List<Packet<?>> sent(ServerPlayer player) {
        return player.connection.connection.sentPackets();
    }

    public static <T> List<T> payloads(ServerPlayer player, Class<T> type) {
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
}
