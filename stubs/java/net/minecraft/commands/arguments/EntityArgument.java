// Stand-in for Minecraft's EntityArgument: reads one online player by name, or @s for the source.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        // Only @s and plain names; Minecraft also takes other selectors and UUIDs.
        if (selector.equals("@s")) {
            return context.getSource().getPlayerOrException();
        }
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(selector);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readUnquotedString();
        if (name.isEmpty() && reader.canRead() && reader.peek() == '@') {
            reader.skip();
            name = "@" + reader.readUnquotedString();
        }
        if (name.isEmpty()) {
            throw new CommandSyntaxException("Expected a player");
        }
        return name;
    }
}
