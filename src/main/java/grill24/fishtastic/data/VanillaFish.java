/*
 * Tells whether an identifier is one of four fixed default-namespace fish ids.
 */
package grill24.fishtastic.data;

import java.util.Set;

import net.minecraft.resources.Identifier;

/** The vanilla fish. */
public final class VanillaFish {
    private static final Set<Identifier> IDS = Set.of(
            Identifier.withDefaultNamespace("cod"),
            Identifier.withDefaultNamespace("salmon"),
            Identifier.withDefaultNamespace("tropical_fish"),
            Identifier.withDefaultNamespace("pufferfish"));

    private VanillaFish() {
    }

    public static boolean is(Identifier id) {
        // Compares namespace and path, so a same-named fish in another namespace is not matched.
        return IDS.contains(id);
    }
}
