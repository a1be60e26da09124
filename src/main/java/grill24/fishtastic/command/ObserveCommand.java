/*
 * Player-run command that records a fish species as observed in FishCatchSavedData, or clears that
 * player's set of observed species. Suggestions come from the FISH_PROFILE registry of the
 * source's registry access. Because any identifier parses, observe checks the id again through
 * FishObservation.isObservableSpecies. Both subcommands refuse sources that are not players.
 */
package grill24.fishtastic.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import grill24.FishtasticRegistries;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.network.FishEncyclopediaSyncPacket;
import grill24.fishtastic.server.FishCatchBackups;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.server.FishObservation;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Lets the issuing player mark a fish species as observed, or forget every observed species. */
public class ObserveCommand {
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // The literal clear is a sibling of the species argument, and Brigadier prefers a matching
        // literal, so "observe clear" always clears instead of looking up a species called clear.
        return Commands.literal("observe")
                .then(Commands.literal("clear")
                        .executes(ObserveCommand::clear))
                .then(Commands.argument("species", IdentifierArgument.id())
                        .suggests((ctx, builder) -> {
                            Registry<FishProfile> registry = ctx.getSource().registryAccess()
                                    .lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY);
                            return SharedSuggestionProvider.suggest(registry.keySet().stream().map(Identifier::toString).toList(), builder);
                        })
                        .executes(ObserveCommand::observe));
    }

    private static int observe(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Console and command block sources have no ServerPlayer entity, so they get a failure
        // message and 0.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("Run this as a player."));
            return 0;
        }
        Identifier species = IdentifierArgument.getId(ctx, "species");
        if (!FishObservation.isObservableSpecies(source.getLevel(), species)) {
            source.sendFailure(Component.literal("'" + species + "' is not an observable fish species."));
            return 0;
        }
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(source.getServer());
        // grant reports whether the species was newly added. A repeat is still answered in green,
        // but it returns 0 so result consumers see that nothing changed.
        boolean added = FishObservation.grant(player, data, species);
        source.sendSuccess(() -> Component.literal(added ? "Observed " + species + "." : "You had already observed " + species + ".").withStyle(ChatFormatting.GREEN), false);
        return added ? 1 : 0;
    }

    private static int clear(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("Run this as a player."));
            return 0;
        }
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(source.getServer());
        FishCatchBackups.beforeDestructiveCommand(source.getServer(), "observe_clear");
        // clearObserved returns how many species it removed, and the message shows that number.
        // Zero still counts as success and returns 1.
        int cleared = data.clearObserved(data.resolvePlayerKey(player));
        // The player is resynced after clearing so their client view does not keep the old set.
        FishEncyclopediaSyncPacket.sendToPlayer(player, data);
        source.sendSuccess(() -> Component.literal("Forgot " + cleared + " observed species.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }
}
