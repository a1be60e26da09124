/*
 * Builds the /fishtastic command tree. The settings, observe, ecology, visits and companion admin
 * branches sit directly under the root, and the companion and ambient branches sit one level
 * deeper under a dev literal.
 */
package grill24.fishtastic.command;

import com.mojang.brigadier.CommandDispatcher;

import grill24.fishtastic.client.ambient.AmbientDevCommands;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** The {@code /fishtastic} command root. */
public final class FishtasticCommand {
    private FishtasticCommand() {
    }

    /**
     * Takes the dispatcher that commands are registered on; each attached branch comes from its
     * own build method.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Ambient and companion dev tools are reached as /fishtastic dev followed by the branch
        // name.
        dispatcher.register(Commands.literal("fishtastic")
                .then(SettingsCommand.build())
                .then(ObserveCommand.build())
                .then(EcologyCommand.build())
                .then(VisitsCommand.build())
                .then(CompanionAdminCommand.build())
                .then(Commands.literal("dev")
                        .then(CompanionCommand.build())
                        .then(AmbientDevCommands.build())));
    }
}
