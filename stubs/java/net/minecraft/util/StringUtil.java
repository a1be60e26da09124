// Stand-in for Minecraft's StringUtil: which characters chat accepts.
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {
    }

    /** Chat takes printable characters: not the section sign, not control characters, not DEL. */
    public static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }
}
