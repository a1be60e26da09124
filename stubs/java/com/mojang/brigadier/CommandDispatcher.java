// Stand-in for Brigadier's CommandDispatcher: holds the command tree, merges registrations, parses and runs input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command to the root, merging it into an existing command of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Returns the node already in the tree, which may be merged, unlike Brigadier, which
        // returns the freshly built node.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        Failure failure = new Failure();
        CommandNode<S> target = walk(root, new StringReader(input), source, arguments, failure);
        if (target == null) {
            throw failure.error != null ? failure.error : new CommandSyntaxException("Unknown or incomplete command");
        }
        return target.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The argument error found furthest into the input, reported when nothing matches. */
    private static final class Failure {
        CommandSyntaxException error;
        int cursor = -1;
    }

    /**
     * Depth-first match below node: usable literals first, then arguments, backtracking on dead ends.
     * Returns the node with a command that consumes the whole input, or null.
     */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source,
                                Map<String, Object> arguments, Failure failure) {
        if (!reader.canRead()) return null;
        int start = reader.getCursor();
        Map<String, Object> before = new LinkedHashMap<>(arguments);
        List<CommandNode<S>> ordered = new ArrayList<>();
        // Arguments are still tried after a matching literal dead-ends, unlike Brigadier, which
        // tries only the literal whose name matches the word.
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) ordered.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) ordered.add(child);
        for (CommandNode<S> child : ordered) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                if (!child.parse(reader, arguments)) continue;
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
                if (!reader.canRead()) {
                    if (child.getCommand() != null) return child;
                } else {
                    reader.skip();
                    CommandNode<S> found = walk(child, reader, source, arguments, failure);
                    if (found != null) return found;
                }
            } catch (CommandSyntaxException e) {
                if (start > failure.cursor) {
                    failure.error = e;
                    failure.cursor = start;
                }
            }
            arguments.clear();
            arguments.putAll(before);
        }
        return null;
    }
}
