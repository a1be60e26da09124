/*
 * Builds the settings tree, in which every leaf is a literal followed by one typed argument. Each
 * leaf sends the issuing player a ClientSettingSyncPacket carrying its Setting constant and an int
 * value. Booleans and ranged integers are both reduced to that int by small reader functions, so
 * one packet shape serves every setting. Nothing is stored on the server here, and the reply text
 * is built from the same int that was sent.
 */
package grill24.fishtastic.command;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import grill24.fishtastic.network.ClientSettingSyncPacket;

import java.util.function.IntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code settings ...}: per-client preferences. The command sends a sync
 * packet to the issuing player and changes nothing for anyone else.
 */
public final class SettingsCommand {
    private SettingsCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // Paths nest by group. For example, "settings tank interiorlight 7" sends
        // TANK_INTERIOR_LIGHT with the value 7 and replies "Tank interior light set to 7.".
        return Commands.literal("settings")
                .then(Commands.literal("notifications")
                        .then(integer("volume", 0, 100, ClientSettingSyncPacket.Setting.NOTIFICATION_VOLUME,
                                value -> "Notification volume set to " + value + "%.")))
                .then(bool("reducedeffects", ClientSettingSyncPacket.Setting.REDUCED_EFFECTS,
                        on -> "Reduced celebration effects " + (on ? "enabled" : "disabled") + "."))
                .then(Commands.literal("tank")
                        .then(bool("borderlessglass", ClientSettingSyncPacket.Setting.TANK_BORDERLESS_GLASS,
                                on -> on
                                        ? "Tanks built with glass or stained glass now show it borderless."
                                        : "Tanks now show their glass as it was built."))
                        .then(integer("interiorlight", 0, 15, ClientSettingSyncPacket.Setting.TANK_INTERIOR_LIGHT,
                                value -> value == 0
                                        ? "Tank interior light disabled."
                                        : "Tank interior light set to " + value + "."))
                        .then(bool("waterfill", ClientSettingSyncPacket.Setting.TANK_WATER_FILL,
                                on -> "Tank water fill " + (on ? "enabled" : "disabled") + ".")))
                .then(Commands.literal("ambient")
                        .then(bool("enabled", ClientSettingSyncPacket.Setting.AMBIENT_ENABLED,
                                on -> "Ambient fish " + (on ? "enabled" : "disabled") + "."))
                        .then(integer("density", 0, 100, ClientSettingSyncPacket.Setting.AMBIENT_DENSITY,
                                value -> "Ambient fish density: " + value + "%.")))
                .then(Commands.literal("schools")
                        .then(bool("visible", ClientSettingSyncPacket.Setting.SCHOOLS_VISIBLE,
                                on -> "Interactive fish schools " + (on ? "shown" : "hidden")
                                        + ". This changes only your display."))
                        .then(bool("arrivals", ClientSettingSyncPacket.Setting.SCHOOL_ARRIVALS,
                                on -> "Ripples where a fish visit arrives " + (on ? "shown" : "hidden")
                                        + ".")))
                .then(Commands.literal("companions")
                        .then(bool("hideothers", ClientSettingSyncPacket.Setting.HIDE_OTHER_COMPANIONS,
                                on -> "Other players' companions " + (on ? "hidden" : "shown") + "."))
                        .then(bool("hideown", ClientSettingSyncPacket.Setting.HIDE_OWN_COMPANION,
                                on -> "Your companion is " + (on ? "hidden" : "shown") + " in first person.")));
    }

    /**
     * Encodes true as 1 and false as 0 for the packet, then decodes with value != 0 for the reply,
     * so the message always matches what was sent.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> bool(String name,
                                                                   ClientSettingSyncPacket.Setting setting,
                                                                   BoolMessage message) {
        // The argument name given here must match the one the reader looks up, or getBool throws
        // when the command runs.
        return leaf(name, "enabled",
                BoolArgumentType.bool(),
                setting,
                ctx -> BoolArgumentType.getBool(ctx, "enabled") ? 1 : 0,
                value -> message.describe(value != 0));
    }

    /**
     * min and max go straight into the argument type, so the reader can return the parsed int
     * unchanged.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> integer(String name,
                                                                      int min,
                                                                      int max,
                                                                      ClientSettingSyncPacket.Setting setting,
                                                                      IntFunction<String> message) {
        return leaf(name, "value",
                IntegerArgumentType.integer(min, max),
                setting,
                ctx -> IntegerArgumentType.getInteger(ctx, "value"),
                message);
    }

    /**
     * T only types the Brigadier argument. The reader always turns it into an int, so neither the
     * packet nor the message ever sees T.
     */
    private static <T> LiteralArgumentBuilder<CommandSourceStack> leaf(
            String name,
            String argName,
            ArgumentType<T> type,
            ClientSettingSyncPacket.Setting setting,
            ValueReader reader,
            IntFunction<String> message) {
        return Commands.literal(name)
                .then(RequiredArgumentBuilder.<CommandSourceStack, T>argument(argName, type)
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            // Only a player has a client to sync, so runs from the console or a
                            // command block fail with 0 and send nothing.
                            if (!(source.getEntity() instanceof ServerPlayer player)) {
                                source.sendFailure(Component.literal(
                                        "Settings belong to a player: run this as one."));
                                return 0;
                            }
                            int value = reader.read(ctx);
                            ClientSettingSyncPacket.sendToPlayer(player, setting, value);
                            // Passing false keeps the confirmation private to the player and out
                            // of the operator log.
                            source.sendSuccess(() -> Component.literal(message.apply(value))
                                    .withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        }));
    }

    /**
     * Lets boolean leaves build their reply from a boolean instead of the raw 0 or 1.
     */
    private interface BoolMessage {
        String describe(boolean value);
    }

    /**
     * Pulls the setting's value out of the parsed context as an int; each caller ties it to its
     * own argument name.
     */
    private interface ValueReader {
        int read(CommandContext<CommandSourceStack> ctx);
    }
}
