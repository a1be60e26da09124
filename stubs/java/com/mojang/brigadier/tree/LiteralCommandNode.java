// Stand-in for Brigadier's LiteralCommandNode: matches one exact word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        String input = reader.getString();
        int start = reader.getCursor();
        int end = input.indexOf(' ', start);
        if (end < 0) end = input.length();
        if (!input.substring(start, end).equals(getName())) return false;
        reader.setCursor(end);
        return true;
    }
}
