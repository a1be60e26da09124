/*
 * Builds a Brigadier "ambient" command tree whose branches change or report client-side fish
 * rendering state: mote tints, the forced texture medium, the roster and the school debug state.
 * Each leaf passes a supplier to client(), which queues it on the client thread and posts the
 * returned lines to chat. The command returns 1 as soon as the work is queued, before it has run.
 * The fishmedium literal is built on its own and then attached under ambient.
 */
package grill24.fishtastic.client.ambient;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import grill24.fishtastic.client.FishSchoolClientRuntime;
import grill24.fishtastic.client.renderer.FishRenderMedium;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Dev commands for the ambient fish: retint the school motes, force the fish
 * texture medium, dump the ambient roster and print the school state.
 * Everything runs on the client thread, with results sent to chat.
 */
public final class AmbientDevCommands
{
    private AmbientDevCommands() {}

    public static LiteralArgumentBuilder<CommandSourceStack> build()
    {
        // Bare "fishmedium" only reports the current forced medium and changes nothing.
        final LiteralArgumentBuilder<CommandSourceStack> medium = Commands.literal("fishmedium")
            .executes(ctx -> client(ctx, () -> List.of("Fish textures: " + describe(FishRenderMedium.forced()) + ". Use 'fishmedium wet', 'dry' or 'auto'.")));
        // Each pass registers one child literal. Upper-casing with Locale.ROOT maps "wet" to
        // Forced.WET whatever the default locale.
        for (final String name : new String[]{"wet", "dry", "auto"})
            medium.then(Commands.literal(name).executes(ctx -> client(ctx, () ->
            {
                final FishRenderMedium.Forced value = FishRenderMedium.Forced.valueOf(name.toUpperCase(Locale.ROOT));
                FishRenderMedium.setForced(value);
                return List.of("Fish textures: " + describe(value) + ".");
            })));

        return Commands.literal("ambient")
            .then(Commands.literal("tint")
                .then(Commands.literal("reset")
                .executes(ctx -> client(ctx, () ->
                {
                    FishSchoolClientRuntime.setMoteTintOverride(null);
                    return List.of("School mote tints reset to the default cyans.");
                })))
                .then(Commands.argument("colors", StringArgumentType.greedyString())
                .executes(ctx ->
                {
                    // Parse on the command thread so a typo fails next to the command.
                    final String[] parts = StringArgumentType.getString(ctx, "colors").trim().split("[ ,]+");
                    // Each part comes from splitting the trimmed input on runs of spaces or
                    // commas, so "#FFC850, FF78B4" gives two parts and two tints.
                    final int[] tints = new int[parts.length];
                    for (int i = 0; i < parts.length; i++)
                    {
                        final String hex = parts[i].startsWith("#") ? parts[i].substring(1) : parts[i];
                        // Only exactly six hex digits after an optional '#' are accepted, so no
                        // alpha byte is read. One bad part fails the whole command, and no tint is
                        // applied.
                        if (!hex.matches("[0-9a-fA-F]{6}"))
                        {
                            ctx.getSource().sendFailure(Component.literal("Not an RRGGBB colour: " + parts[i] + ". Try: tint FFC850 FF78B4"));
                            return 0;
                        }
                        tints[i] = Integer.parseInt(hex, 16);
                    }
                    // The parsed array is captured here, and the override only changes once the
                    // client thread runs this.
                    return client(ctx, () ->
                    {
                        FishSchoolClientRuntime.setMoteTintOverride(tints);
                        return List.of("New school motes now use " + tints.length + " tint(s). 'tint reset' restores the defaults.");
                    });
                })))
            .then(medium)
            // Roster summary, up to 24 roster lines, then the debug state.
            .then(Commands.literal("inspect")
                .executes(ctx -> client(ctx, () ->
                {
                    final AmbientDiagnostics diagnostics = ClientAmbientFish.natural().diagnostics();
                    final List<String> lines = new ArrayList<>();
                    lines.add(diagnostics.rosterSummary());
                    lines.addAll(diagnostics.rosterLines(24));
                    lines.add(diagnostics.debugState());
                    return lines;
                })))
            .then(Commands.literal("schools")
                .executes(ctx -> client(ctx, () -> List.of(FishSchoolClientRuntime.debugState()))));
    }

    private static int client(final CommandContext<CommandSourceStack> ctx, final Supplier<List<String>> action)
    {
        final Minecraft minecraft = Minecraft.getInstance();
        // Without a client instance nothing is queued, and the command returns 0.
        if (minecraft == null)
        {
            ctx.getSource().sendFailure(Component.literal("Client-side only: run this in a dev client's world."));
            return 0;
        }
        // Queues the action rather than running it now, so the returned 1 means scheduled, not
        // done.
        minecraft.execute(() ->
        {
            final List<String> lines = action.get();
            // The action has already run by this point, so without a gui its effects stay but its
            // lines are dropped.
            if (minecraft.gui == null) return;
            for (final String line : lines) minecraft.gui.getChat().addClientSystemMessage(Component.literal(line));
        });
        return 1;
    }

    private static String describe(final FishRenderMedium.Forced value)
    {
        // The switch expression covers every Forced constant with no default, so a new constant
        // stops this compiling until it gets a case.
        return switch (value)
        {
            case AUTO -> "wet in water, dry out of it";
            case WET -> "forced wet everywhere";
            case DRY -> "forced dry everywhere";
        };
    }
}
