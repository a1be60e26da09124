/*
 * Builds the companions command tree and runs its three operator actions against the server's
 * FishCatchSavedData. Each action reads its arguments and calls
 * FishCatchBackups.beforeDestructiveCommand with its own label before it touches any data. It then
 * changes the saved data and sends the affected player a sync packet so that player's client
 * matches the server. catchcount and resetbonds need admin permission, while unlock needs only
 * gamemaster level. Every success message is sent with logging on, so other operators see it too.
 */
package grill24.fishtastic.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.network.FishEncyclopediaSyncPacket;
import grill24.fishtastic.network.QuestSyncPacket;
import grill24.fishtastic.server.FishCatchBackups;
import grill24.fishtastic.server.FishCatchSavedData;
import grill24.fishtastic.tutorial.CompanionTutorialManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code companions}: sets a player's catch count for a species, unlocks a
 * companion bond, or clears a player's stored bonds.
 *
 * <p>{@code catchcount} and {@code resetbonds} are admin only.
 */
public final class CompanionAdminCommand {
    private CompanionAdminCommand() {
    }

    /**
     * Each permission check sits on its own subcommand literal, so the bare companions node has no
     * requirement of its own.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        LiteralArgumentBuilder<CommandSourceStack> catchCount =
                Commands.literal("catchcount")
                        .requires(FishtasticPermissions.admin())
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("species", IdentifierArgument.id())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                                BuiltInRegistries.ITEM.stream()
                                                        .filter(it -> it.builtInRegistryHolder()
                                                                .is(FishtasticItemTags.FISH))
                                                        .map(it -> BuiltInRegistries.ITEM.getKey(it).toString()),
                                                builder))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(0))
                                                .executes(CompanionAdminCommand::catchCount))));

        LiteralArgumentBuilder<CommandSourceStack> unlock =
                Commands.literal("unlock")
                        .requires(FishtasticPermissions.gamemaster())
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("species", IdentifierArgument.id())
                                        .executes(CompanionAdminCommand::unlock)));

        LiteralArgumentBuilder<CommandSourceStack> resetBonds =
                Commands.literal("resetbonds")
                        .requires(FishtasticPermissions.admin())
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(CompanionAdminCommand::resetBonds));

        return Commands.literal("companions")
                .then(catchCount)
                .then(unlock)
                .then(resetBonds);
    }

    private static int catchCount(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        Identifier speciesId = IdentifierArgument.getId(ctx, "species");
        int count = IntegerArgumentType.getInteger(ctx, "count");

        // This runs first, so its label names this action before any change is made.
        FishCatchBackups.beforeDestructiveCommand(ctx.getSource().getServer(), "companion_catchcount");
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(ctx.getSource().getServer());
        // resolvePlayerKey picks the storage key for this player, and the player's current display
        // name is passed along with it.
        data.setCatchCount(data.resolvePlayerKey(player), player.getName().getString(), speciesId, count);
        // Only the target player is resynced; the confirmation goes to the command source, which
        // may be a different player.
        FishEncyclopediaSyncPacket.sendToPlayer(player, data);

        ctx.getSource().sendSuccess(() -> Component.literal(
                "Set " + speciesId.getPath() + " catch count to " + count)
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int unlock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        Identifier speciesId = IdentifierArgument.getId(ctx, "species");

        FishCatchBackups.beforeDestructiveCommand(ctx.getSource().getServer(), "companion_unlock");
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(ctx.getSource().getServer());
        // A false result from unlockCompanionBond is reported as an already unlocked bond.
        // Returning 0 tells result consumers such as command blocks that the run failed, and the
        // dirty flag, tutorial hook and sync are all skipped.
        if (!data.getOrCreateQuestState(player).unlockCompanionBond(speciesId)) {
            ctx.getSource().sendFailure(Component.literal(speciesId.getPath() + " is already unlocked"));
            return 0;
        }
        // Quest state was changed through a getter, so the saved data has to be marked dirty here
        // or the new bond may not be written on the next save.
        data.setDirty();
        // The tutorial hook runs only after a new bond is actually unlocked, and before the quest
        // sync goes out.
        CompanionTutorialManager.onBondUnlocked(player);
        QuestSyncPacket.sendToPlayer(player, data);

        ctx.getSource().sendSuccess(() -> Component.literal(
                "Unlocked the bond for " + speciesId.getPath())
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int resetBonds(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        FishCatchBackups.beforeDestructiveCommand(ctx.getSource().getServer(), "companion_resetbonds");
        FishCatchSavedData data = FishCatchSavedData.getOrCreate(ctx.getSource().getServer());
        // Clearing also runs when the player has no bonds; the command still reports success and
        // returns 1.
        data.getOrCreateQuestState(player).clearCompanionBonds();
        data.setDirty();
        QuestSyncPacket.sendToPlayer(player, data);

        ctx.getSource().sendSuccess(() -> Component.literal(
                "Cleared every stored companion bond")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }
}
