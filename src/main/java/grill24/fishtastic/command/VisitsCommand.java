/*
 * Builds the "visits" command node with three literal subcommands, windows, weatherlog and reveal.
 * Each one looks up the FishSchoolManager for the source's level and sends back a report string
 * from it. windows and reveal pass the caller's position, and weatherlog takes no argument.
 */
package grill24.fishtastic.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import grill24.fishtastic.server.FishSchoolManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** Schooling-visit report commands. */
public class VisitsCommand {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("visits")
                .then(Commands.literal("windows").executes(c -> {
                    String s = FishSchoolManager.get(c.getSource().getLevel())
                            .visitWindowsReport(c.getSource().getPosition());
                    // Passing false to sendSuccess keeps the reply from being broadcast to other
                    // operators, so only the caller sees the report.
                    c.getSource().sendSuccess(() -> Component.literal(s), false);
                    // Brigadier takes the returned int as the command result, and 1 reports one
                    // success.
                    return 1;
                }))
                .then(Commands.literal("weatherlog").executes(c -> {
                    String s = FishSchoolManager.get(c.getSource().getLevel()).weatherLogReport();
                    c.getSource().sendSuccess(() -> Component.literal(s), false);
                    return 1;
                }))
                .then(Commands.literal("reveal").executes(c -> {
                    String s = FishSchoolManager.get(c.getSource().getLevel())
                            .revealNearestForDebug(c.getSource().getPosition());
                    c.getSource().sendSuccess(() -> Component.literal(s), false);
                    return 1;
                }));
    }
}
