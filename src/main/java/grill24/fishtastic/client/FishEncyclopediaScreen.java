package grill24.fishtastic.client;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** The fish encyclopedia screen: only the species it opens on is kept here; the screen itself is not in this program. */
public final class FishEncyclopediaScreen {
    /**
     * Null until a species is chosen, and a later call replaces the earlier choice.
     */
    private static @Nullable Identifier selectOnNextOpen;

    private FishEncyclopediaScreen() {
    }

    /** The species the encyclopedia shows when it next opens. */
    public static void selectOnNextOpen(Identifier species) {
        selectOnNextOpen = species;
    }
}
