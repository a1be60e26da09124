/*
 * Builds a Brigadier subtree under a "companion" literal whose subcommands go one of two ways:
 * server-side handlers that act on a player's companion party, on world blocks or on a ghost
 * owner, or the client helper, which runs a Supplier in the local game and echoes the string it
 * returns. Server handlers read their arguments from the CommandContext and validate them (fish
 * tag, slot range, ghost gating). They then call into the companion, ghost and scene classes and
 * report through sendSuccess or sendFailure, returning 1 when the action ran and 0 when it was
 * rejected. The ghost lives in CompanionGhost and must be added before walk or scene can act on
 * it. The swell and squeeze gains are static fields on CompanionRender that those subcommands
 * overwrite. Party slots are typed 1-based and converted to 0-based indexes before use.
 */
package grill24.fishtastic.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import grill24.fishsim.companion.CompanionTunables;
import grill24.fishsim.companion.Temperament;
import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.client.companion.ClientCompanionsDev;
import grill24.fishtastic.client.companion.CompanionFeatureDev;
import grill24.fishtastic.client.renderer.CompanionRender;
import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.companion.CompanionSceneType;
import grill24.fishtastic.companion.CompanionStorage;
import grill24.fishtastic.companion.Companions;
import grill24.fishtastic.env.DevEnvironmentCheck;
import grill24.fishtastic.server.CompanionGhost;
import grill24.fishtastic.server.CompanionSceneManager;
import grill24.fishtastic.util.FishingMinigameAnimation;
import grill24.fishtastic.util.IGameRendererExtension;
import grill24.fishtastic.util.ItemSizeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * {@code /fishtastic dev companion …} — developer commands for the companion system.
 *
 * <ul>
 *   <li><b>Server side:</b> bond, unequip and give party companions ({@code on}/{@code off}/{@code give}),
 *       place companion features, and control a ghost owner ({@code ghost}).</li>
 *   <li><b>Client side:</b> debug overlays, tuning switches, temperaments, fakes, moods, render gains,
 *       phantoms and the demo minigame.</li>
 * </ul>
 *
 * The ghost owner is only available in development runs and single-player worlds.
 */
public class CompanionCommand {

    /** Kinds accepted by {@code fake}. */
    private static final List<String> FAKES = List.of("hostile", "cat", "item", "companion", "clear");

    /**
     * Optional trailing arguments are expressed by nesting further then() nodes, each with its own
     * executes(). For example, give accepts "player species", "player species size" or "player
     * species size slot", and the shorter forms pass Optional.empty() for the parts that were left
     * out.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("companion")
                .then(Commands.literal("on").executes(CompanionCommand::on))
                .then(Commands.literal("off")
                        .executes(context -> off(context, Optional.empty()))
                        .then(slotArgument()
                                .executes(context -> off(context, Optional.of(slotOf(context))))))
                .then(Commands.literal("give")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("species", IdentifierArgument.id())
                                        .suggests(CompanionCommand::fishSuggestions)
                                        .executes(context -> give(context, Optional.empty(), Optional.empty()))
                                        .then(Commands.argument("size", FloatArgumentType.floatArg(1f, 2000f))
                                                .executes(context -> give(context, Optional.of(FloatArgumentType.getFloat(context, "size")), Optional.empty()))
                                                .then(slotArgument()
                                                        .executes(context -> give(context,
                                                                Optional.of(FloatArgumentType.getFloat(context, "size")),
                                                                Optional.of(slotOf(context)))))))))
                .then(Commands.literal("debug")
                        .then(Commands.literal("slot")
                                .then(slotArgument()
                                        .executes(context -> client(context, () -> ClientCompanionsDev.devSlot(slotOf(context))))))
                        .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(context -> client(context, () -> ClientCompanionsDev.devOverlay(BoolArgumentType.getBool(context, "value"))))))
                .then(Commands.literal("switch")
                        .executes(context -> client(context, ClientCompanionsDev::devSwitchList))
                        .then(Commands.literal("reset")
                                .executes(context -> client(context, ClientCompanionsDev::devSwitchReset)))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(CompanionTunables.DEV_SWITCHES, builder))
                                .then(Commands.argument("value", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Suggestions for the value depend on the switch name
                                            // typed just before it. Only the value is suggested,
                                            // not checked: devSwitch receives whatever word the
                                            // user typed.
                                            String name = StringArgumentType.getString(context, "name");
                                            // Only the one duck-seconds switch is numeric, so it
                                            // is offered "0" and "2". Every other switch name is
                                            // offered "on" and "off".
                                            List<String> values = "anchoredPredatorDuckSeconds".equals(name)
                                                    ? List.of("0", "2") : List.of("on", "off");
                                            return SharedSuggestionProvider.suggest(values, builder);
                                        })
                                        .executes(context -> client(context, () ->
                                                ClientCompanionsDev.devSwitch(
                                                        StringArgumentType.getString(context, "name"),
                                                        StringArgumentType.getString(context, "value")))))))
                .then(Commands.literal("temperament")
                        .then(Commands.literal("species")
                                .executes(context -> client(context, () -> ClientCompanionsDev.devTemperament(null))))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        Stream.concat(Stream.of("baseline"), Temperament.ALL.stream().map(Temperament::name)), builder))
                                .executes(context -> client(context, () ->
                                        ClientCompanionsDev.devTemperament(StringArgumentType.getString(context, "id"))))))
                .then(Commands.literal("fake")
                        .then(Commands.argument("kind", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(FAKES, builder))
                                .executes(context -> {
                                    // StringArgumentType.word() accepts any word and suggestions
                                    // do not restrict input, so the kind is checked against FAKES
                                    // here before anything reaches the client.
                                    String kind = StringArgumentType.getString(context, "kind");
                                    if (!FAKES.contains(kind)) {
                                        context.getSource().sendFailure(Component.literal("Unknown fake: " + kind));
                                        // Returning 0 without calling client() means an unknown
                                        // kind never runs devFake.
                                        return 0;
                                    }
                                    // "clear" is in FAKES, so it is passed through to devFake like
                                    // the other kinds.
                                    return client(context, () -> ClientCompanionsDev.devFake(kind));
                                })))
                .then(Commands.literal("predatorscene")
                        .executes(context -> client(context, ClientCompanionsDev::devPredatorScene)))
                .then(Commands.literal("ghost")
                        .then(Commands.literal("add")
                                .then(Commands.argument("species", IdentifierArgument.id())
                                        .suggests(CompanionCommand::fishSuggestions)
                                        .executes(context -> ghostAdd(context, 1))
                                        .then(Commands.argument("species2", IdentifierArgument.id())
                                                .suggests(CompanionCommand::fishSuggestions)
                                                .executes(context -> ghostAdd(context, 2))
                                                .then(Commands.argument("species3", IdentifierArgument.id())
                                                        .suggests(CompanionCommand::fishSuggestions)
                                                        .executes(context -> ghostAdd(context, 3))))))
                        .then(Commands.literal("walk")
                                .then(Commands.literal("approach")
                                        .executes(context -> ghostWalk(context, CompanionGhost.Mode.APPROACH, CompanionGhost.STAND_OFF))
                                        .then(Commands.argument("blocks", FloatArgumentType.floatArg(1f, 6f))
                                                .executes(context -> ghostWalk(context, CompanionGhost.Mode.APPROACH,
                                                        FloatArgumentType.getFloat(context, "blocks")))))
                                .then(Commands.literal("stand")
                                        .executes(context -> ghostWalk(context, CompanionGhost.Mode.STAND, CompanionGhost.STAND_OFF)))
                                .then(Commands.literal("leave")
                                        .executes(context -> ghostWalk(context, CompanionGhost.Mode.LEAVE, CompanionGhost.STAND_OFF))))
                        .then(Commands.literal("scene")
                                .then(Commands.literal("g1")
                                        .executes(context -> ghostScene(context, CompanionSceneType.G1_SAME_SPECIES, 0))
                                        .then(Commands.argument("late", IntegerArgumentType.integer(0, 600))
                                                .executes(context -> ghostScene(context, CompanionSceneType.G1_SAME_SPECIES,
                                                        IntegerArgumentType.getInteger(context, "late")))))
                                .then(Commands.literal("g2")
                                        .executes(context -> ghostScene(context, CompanionSceneType.G2_FREE_SWIM_EIGHT, 0))
                                        .then(Commands.argument("late", IntegerArgumentType.integer(0, 600))
                                                .executes(context -> ghostScene(context, CompanionSceneType.G2_FREE_SWIM_EIGHT,
                                                        IntegerArgumentType.getInteger(context, "late"))))))
                        .then(Commands.literal("remove")
                                .executes(context -> {
                                    // This path calls remove directly, without the ghostAllowed or
                                    // isGhost checks used by add, walk and scene. It reports
                                    // success without inspecting any result from remove.
                                    CompanionGhost.remove(context.getSource().getServer());
                                    context.getSource().sendSuccess(
                                            () -> Component.literal("Ghost removed").withStyle(ChatFormatting.GREEN), false);
                                    return 1;
                                }))
                        .executes(context -> {
                            // A bare "ghost" with no further literal prints the current ghost
                            // state from describe() and changes nothing.
                            context.getSource().sendSuccess(
                                    () -> Component.literal(CompanionGhost.describe()), false);
                            return 1;
                        }))
                .then(Commands.literal("hurt")
                        .executes(context -> client(context, ClientCompanionsDev::devHurt)))
                .then(Commands.literal("drowsy")
                        .executes(context -> client(context, ClientCompanionsDev::devDrowsy)))
                .then(Commands.literal("feature")
                        .then(Commands.argument("kind", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        List.of("jukebox", "notes", "water", "light", "warm"), b))
                                .executes(CompanionCommand::feature)))
                .then(Commands.literal("mood")
                        .then(Commands.argument("mood", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        List.of("cold", "warm", "glum", "glee", "sleepy", "moon", "off"), b))
                                .executes(context -> {
                                    // Unlike fake, the mood word is not checked against its
                                    // suggestion list here, so interpreting "off" or an unknown
                                    // word is left to devMood.
                                    String mood = StringArgumentType.getString(context, "mood");
                                    return client(context, () -> ClientCompanionsDev.devMood(mood));
                                })))
                .then(Commands.literal("ground")
                        .executes(context -> client(context, ClientCompanionsDev::devGround)))
                .then(Commands.literal("climb")
                        .executes(context -> client(context, ClientCompanionsDev::devClimb)))
                .then(Commands.literal("tumble")
                        .executes(context -> client(context, ClientCompanionsDev::devTumble)))
                .then(Commands.literal("swell")
                        .executes(context -> client(context, () ->
                                "Upright benthic swell gain: " + CompanionRender.uprightSwell + " (default 2.5)"))
                        .then(Commands.argument("gain", FloatArgumentType.floatArg(0, 8))
                                .executes(context -> {
                                    // Brigadier has already limited the gain to 0..8. It is copied
                                    // into a local so the supplier can capture it.
                                    float gain = FloatArgumentType.getFloat(context, "gain");
                                    return client(context, () -> {
                                        // The static field is only assigned inside the supplier,
                                        // so when client() rejects the call because there is no
                                        // client player, the gain stays unchanged.
                                        CompanionRender.uprightSwell = gain;
                                        return "Upright benthic swell gain set to " + gain;
                                    });
                                })))
                .then(Commands.literal("squeeze")
                        .executes(context -> client(context, () ->
                                "Drifter squeeze gain: " + CompanionRender.driftSqueeze + " (default 3.0)"))
                        .then(Commands.argument("gain", FloatArgumentType.floatArg(0, 8))
                                .executes(context -> {
                                    // Same pattern as swell: range 0..8 is enforced by the
                                    // argument type, and the field only changes if client() runs
                                    // the action.
                                    float gain = FloatArgumentType.getFloat(context, "gain");
                                    return client(context, () -> {
                                        CompanionRender.driftSqueeze = gain;
                                        return "Drifter squeeze gain set to " + gain;
                                    });
                                })))
                .then(Commands.literal("catchdemo")
                        .executes(context -> client(context, ClientCompanionsDev::devOpenCatchDemo)))
                .then(Commands.literal("catch")
                        .executes(context -> client(context, ClientCompanionsDev::devForceCatch)))
                .then(Commands.literal("phantom")
                        .then(Commands.literal("off")
                                .executes(context -> client(context, () -> {
                                    // "off" is a literal on the same level as the species
                                    // argument, so the exact word "off" selects this branch
                                    // instead of being parsed as a species identifier.
                                    ClientCompanionsDev.clearPhantoms();
                                    return "Dev phantoms removed";
                                })))
                        .then(Commands.argument("species", IdentifierArgument.id())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        BuiltInRegistries.ITEM.stream()
                                                .filter(item -> item.builtInRegistryHolder().is(FishtasticItemTags.FISH))
                                                .map(item -> BuiltInRegistries.ITEM.getKey(item).toString()),
                                        builder))
                                .executes(context -> phantom(context, Optional.empty()))
                                .then(Commands.argument("size", FloatArgumentType.floatArg(1f, 2000f))
                                        .executes(context -> phantom(context, Optional.of(FloatArgumentType.getFloat(context, "size")))))))
                .then(Commands.literal("minigame")
                        .executes(context -> client(context, () -> {
                            ((IGameRendererExtension) Minecraft.getInstance().gameRenderer)
                                    .fishtastic$displayItemActivation(new FishingMinigameAnimation());
                            // The game renderer is cast to the mixin interface. This runs only
                            // after client() has confirmed that gameRenderer is non-null.
                            return "Demo minigame open";
                        })))
                .then(Commands.literal("stopgame")
                        .executes(context -> client(context, () -> {
                            ((IGameRendererExtension) Minecraft.getInstance().gameRenderer)
                                    .fishtastic$cancelCurrentAnimation();
                            // The cancel call is made whether or not a demo minigame is open, and
                            // the reply is the same either way.
                            return "Demo minigame closed";
                        })));
    }

    /** Places water, a torch or a campfire in front of the caller; jukebox and notes run on the client. */
    private static int feature(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Supplies its own failure message for unknown kinds, because the argument accepts any
        // word.
        String kind = StringArgumentType.getString(context, "kind");
        // jukebox and notes return before getPlayerOrException, so these two kinds need a client
        // but not a player command source.
        if (kind.equals("jukebox") || kind.equals("notes")) {
            return client(context, () -> CompanionFeatureDev.music(kind));
        }
        ServerPlayer player = context.getSource().getPlayerOrException();
        // The placement distance depends on the kind: light 5 blocks, warm 4, anything else 2,
        // counted from the block at the player's feet along their horizontal facing. Example: feet
        // at (10, 64, 10) facing north with kind water gives (10, 64, 8).
        BlockPos pos = player.blockPosition()
                .relative(player.getDirection(), kind.equals("light") ? 5 : kind.equals("warm") ? 4 : 2);
        // The switch maps each placeable kind to the default state of its block. The position
        // above is computed first, even for kinds that turn out to be unknown.
        BlockState state = switch (kind) {
            case "water" -> Blocks.WATER.defaultBlockState();
            case "light" -> Blocks.TORCH.defaultBlockState();
            case "warm"  -> Blocks.CAMPFIRE.defaultBlockState();
            // Any word other than the three placeable kinds falls through to null, which is
            // reported as unknown just below.
            default -> null;
        };
        if (state == null) {
            context.getSource().sendFailure(Component.literal("Unknown feature: " + kind));
            return 0;
        }
        // setBlockAndUpdate replaces whatever block is at the position and notifies neighbours. No
        // check is made that the spot is empty.
        player.level().setBlockAndUpdate(pos, state);
        context.getSource().sendSuccess(() -> Component.literal("Placed companion feature: " + kind), false);
        return 1;
    }

    /** Adds a client-side phantom of the given fish species, optionally sized. */
    private static int phantom(CommandContext<CommandSourceStack> context, Optional<Float> size) throws CommandSyntaxException {
        // Uses the same fish check as give and ghost add: the id must name a registered item that
        // carries the FISH tag.
        Identifier id = IdentifierArgument.getId(context, "species");
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty() || !item.get().builtInRegistryHolder().is(FishtasticItemTags.FISH)) {
            context.getSource().sendFailure(Component.literal("Not a fish: " + id));
            return 0;
        }
        // The stack is built before client() is called and captured by the supplier, so the client
        // action receives a stack that is already sized.
        ItemStack fish = new ItemStack(item.get());
        // The size is applied only when the optional size argument was typed. The argument type
        // limits it to 1..2000.
        size.ifPresent(cm -> ItemSizeHelper.setSize(fish, cm));
        return client(context, () -> ClientCompanionsDev.devAddPhantom(fish));
    }

    /** Bond with whatever the caller is holding in the main hand. */
    private static int on(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // A caller that is not a player makes getPlayerOrException throw, and Brigadier reports
        // that as a command error.
        ServerPlayer player = context.getSource().getPlayerOrException();
        // copyWithCount(1) hands bond a separate single-item stack. The name reported in the
        // success message is read from that same copy.
        ItemStack held = player.getMainHandItem().copyWithCount(1);
        Companions.BondResult result = Companions.bond(player, held);
        // Any result other than BONDED is treated as failure, and the enum constant's name is
        // shown to the caller.
        if (result != Companions.BondResult.BONDED) {
            context.getSource().sendFailure(Component.literal("Couldn't bond: " + result));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal("Bonded with " + held.getHoverName().getString())
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /** {@code slot} — the 1-based party slot a command addresses; {@link #slotOf} turns it into a 0-based index. */
    private static RequiredArgumentBuilder<CommandSourceStack, Integer> slotArgument() {
        // The range 1..CompanionParty.SIZE is enforced during parsing, so slotOf only ever sees
        // values inside it.
        return Commands.argument("slot", IntegerArgumentType.integer(1, CompanionParty.SIZE));
    }

    /**
     * Example: typed slot 1 gives index 0, and typed slot SIZE gives index SIZE - 1.
     */
    private static int slotOf(CommandContext<CommandSourceStack> context) {
        return IntegerArgumentType.getInteger(context, "slot") - 1;
    }

    /** Unequips one party slot, or the whole party when no slot is named. */
    private static int off(CommandContext<CommandSourceStack> context, Optional<Integer> slot) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Counts how many unequip calls report success, so the reply can say how many companions
        // were removed.
        int unequipped = 0;
        // Every index is visited. When a slot was named, all other indexes are skipped, so unequip
        // is tried only on that one index.
        for (int index = 0; index < CompanionParty.SIZE; index++) {
            // slot.get() is an Integer, and comparing it with the int index unboxes it, so this is
            // a numeric comparison.
            if (slot.isPresent() && slot.get() != index) {
                continue;
            }
            if (Companions.unequip(player, index)) {
                unequipped++;
            }
        }
        // Zero removals becomes a failure whose wording depends on whether a single slot or the
        // whole party was targeted.
        if (unequipped == 0) {
            context.getSource().sendFailure(Component.literal(
                    slot.isPresent() ? "No companion in that slot" : "No companions in your party"));
            return 0;
        }
        // unequipped is changed inside the loop and so cannot be captured by the lambda. count is
        // an effectively final copy of it.
        int count = unequipped;
        // Example: one removal reads "Companion unequipped", and three read "3 companions
        // unequipped".
        context.getSource().sendSuccess(() -> Component.literal(
                count == 1 ? "Companion unequipped" : count + " companions unequipped")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /** Equips a player with a fish companion, optionally sized in centimetres, in the named or first empty slot. */
    private static int give(CommandContext<CommandSourceStack> context, Optional<Float> size, Optional<Integer> slot) throws CommandSyntaxException {
        // The target is any player chosen by the selector, not necessarily the caller.
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        Identifier id = IdentifierArgument.getId(context, "species");
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty() || !item.get().builtInRegistryHolder().is(FishtasticItemTags.FISH)) {
            context.getSource().sendFailure(Component.literal("Not a fish: " + id));
            return 0;
        }
        // orElseGet means firstEmpty() is only queried when no slot was named. A named slot is
        // used as given, already converted to 0-based.
        int target = slot.orElseGet(() -> CompanionStorage.party(player).firstEmpty());
        // A negative result from firstEmpty() is taken as a full party. A named slot is never
        // negative here because of the argument range.
        if (target < 0) {
            context.getSource().sendFailure(Component.literal("That party is full — name a slot (1-3) to replace"));
            return 0;
        }
        ItemStack fish = new ItemStack(item.get());
        size.ifPresent(cm -> ItemSizeHelper.setSize(fish, cm));
        // The stack is handed to equip after any size has been applied. The name for the message
        // is read back below.
        Companions.equip(player, target, fish);

        // The name comes from the stack now stored in that slot, and the slot is shown 1-based
        // again. Passing true broadcasts the feedback to other operators.
        context.getSource().sendSuccess(() -> Component.literal("Gave " + player.getName().getString()
                        + " a " + CompanionStorage.get(player, target).getHoverName().getString()
                        + " companion in slot " + (target + 1))
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /** Suggests the ids of all items tagged as fish. */
    private static CompletableFuture<Suggestions> fishSuggestions(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // The whole item registry is streamed each time suggestions are requested, and the ids of
        // items tagged FISH are offered.
        return SharedSuggestionProvider.suggest(BuiltInRegistries.ITEM.stream()
                .filter(item -> item.builtInRegistryHolder().is(FishtasticItemTags.FISH))
                .map(item -> BuiltInRegistries.ITEM.getKey(item).toString()), builder);
    }

    /** The ghost owner is only allowed in development runs and single-player worlds. */
    private static boolean ghostAllowed(CommandContext<CommandSourceStack> context) {
        // Either condition is enough: a development environment, or an integrated single-player
        // server.
        if (DevEnvironmentCheck.isDevelopmentEnvironment() || context.getSource().getServer().isSingleplayer()) {
            return true;
        }
        // The failure is sent here, so callers only need to return 0 when this gives false.
        context.getSource().sendFailure(Component.literal("The ghost owner is for dev runs and single-player worlds only"));
        return false;
    }

    /** Rejects commands run by the ghost player itself. */
    private static boolean isGhost(CommandContext<CommandSourceStack> context, ServerPlayer player) {
        // A player counts as the ghost when their UUID equals CompanionGhost.ID.
        if (!player.getUUID().equals(CompanionGhost.ID)) {
            return false;
        }
        context.getSource().sendFailure(Component.literal("Run this as yourself, not as the ghost"));
        return true;
    }

    /**
     * count is 1, 2 or 3, depending on how many species arguments the matched executes() node
     * parsed.
     */
    private static int ghostAdd(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        if (!ghostAllowed(context)) {
            return 0;
        }
        // The caller becomes the owner the ghost is added for, so this needs a real player source
        // that is not the ghost itself.
        ServerPlayer owner = context.getSource().getPlayerOrException();
        if (isGhost(context, owner)) {
            return 0;
        }
        List<ItemStack> fish = new ArrayList<>();
        // Every id is validated before CompanionGhost.add runs, so one non-fish id rejects the
        // whole command and nothing is added.
        for (int i = 0; i < count; i++) {
            // The first argument is "species", the following ones "species2" and "species3".
            Identifier id = IdentifierArgument.getId(context, i == 0 ? "species" : "species" + (i + 1));
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
            if (item.isEmpty() || !item.get().builtInRegistryHolder().is(FishtasticItemTags.FISH)) {
                context.getSource().sendFailure(Component.literal("Not a fish: " + id));
                return 0;
            }
            fish.add(new ItemStack(item.get()));
        }
        // The list holds one unsized stack per species, in the order they were typed.
        CompanionGhost.add(owner, fish);
        context.getSource().sendSuccess(() -> Component.literal(
                "Ghost added, walking up: " + CompanionGhost.describe()).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Unlike add and scene, this needs no player source and skips the isGhost check. It only
     * requires that a ghost already exists.
     */
    private static int ghostWalk(CommandContext<CommandSourceStack> context, CompanionGhost.Mode mode, double standOff) {
        if (!ghostAllowed(context)) {
            return 0;
        }
        // Walking is refused until ghost add has created a ghost.
        if (CompanionGhost.ghost() == null) {
            context.getSource().sendFailure(Component.literal("No ghost: /fishtastic dev companion ghost add <species> first"));
            return 0;
        }
        // stand and leave always pass CompanionGhost.STAND_OFF. Only approach can pass a typed
        // distance, limited to 1..6 blocks.
        CompanionGhost.walk(mode, standOff);
        // The reply uses the lower-cased enum name, so APPROACH is reported as "approach".
        context.getSource().sendSuccess(() -> Component.literal("Ghost: " + mode.name().toLowerCase())
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * late is limited to 0..600 by the argument type and is 0 when it is not typed.
     */
    private static int ghostScene(CommandContext<CommandSourceStack> context, CompanionSceneType type, int late) throws CommandSyntaxException {
        if (!ghostAllowed(context)) {
            return 0;
        }
        // The owner is the caller, and the scene runs in the caller's level.
        ServerPlayer owner = context.getSource().getPlayerOrException();
        if (isGhost(context, owner)) {
            return 0;
        }
        // The ghost is fetched after the gate and owner checks. A null ghost means ghost add has
        // not been run.
        ServerPlayer ghost = CompanionGhost.ghost();
        if (ghost == null) {
            context.getSource().sendFailure(Component.literal("No ghost: /fishtastic dev companion ghost add <species> first"));
            return 0;
        }
        // Whatever text devForceScene returns is shown as the success message.
        String result = CompanionSceneManager.devForceScene(owner.level(), owner, ghost, type, late);
        context.getSource().sendSuccess(() -> Component.literal(result).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /** Runs a client-side action when a client world and renderer exist, and reports its message. */
    private static int client(CommandContext<CommandSourceStack> context, Supplier<String> action) {
        // All three of the client instance, the local player and the game renderer must exist
        // before the action runs. Otherwise the command fails and the action is never called.
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.gameRenderer == null) {
            context.getSource().sendFailure(Component.literal("Client-side only — run this in single-player."));
            return 0;
        }
        // The action runs on the calling thread, and the string it returns becomes the green
        // success message.
        String message = action.get();
        context.getSource().sendSuccess(() -> Component.literal(message).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }
}
