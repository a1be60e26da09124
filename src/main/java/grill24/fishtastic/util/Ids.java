/*
 * Thin wrappers over Identifier's factories: of and withDefaultNamespace build identifiers
 * directly, while tryParse gives null rather than throwing on text that is not a valid identifier.
 */
package grill24.fishtastic.util;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** Identifier factories. */
public final class Ids {
    private Ids() {
    }

    public static Identifier of(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    public static @Nullable Identifier tryParse(String text) {
        return Identifier.tryParse(text);
    }
}
