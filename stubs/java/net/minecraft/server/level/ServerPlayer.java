// Stand-in for Minecraft's ServerPlayer: a player as the server sees it, with its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    /**
     * The client information is ignored here; Minecraft applies it to the player.
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    /**
     * Always survival here; Minecraft reports the player's actual game mode.
     */
    public GameType gameMode() {
        return GameType.SURVIVAL;
    }

    @Override
    public void sendSystemMessage(Component message) {
        if (connection != null) {
            connection.send(new ClientboundSystemChatPacket(message, false));
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level(), server.getProfilePermissions(getGameProfile()),
                server, this);
    }
}
