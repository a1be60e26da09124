// Stand-in for Brigadier's CommandSyntaxException: a checked error carrying a plain message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
