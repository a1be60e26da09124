package grill24.fishtastic.companion;

import dev.architectury.injectables.annotations.ExpectPlatform;

import grill24.fishtastic.companion.forge.CompanionStorageImpl;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Per-player storage for the companion party. Slot 0 is the lead.
 *
 * Backed by a platform implementation ({@link CompanionStorageImpl}).
 */
public final class CompanionStorage {
    private CompanionStorage() {}

    /**
     * The body is replaced per platform. The shown body delegates to the platform implementation.
     */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static CompanionParty party(Player player) {
        return CompanionStorageImpl.party(player);
    }

    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void setParty(Player player, CompanionParty party) {
        CompanionStorageImpl.setParty(player, party);
    }

    /** The fish at a slot. */
    public static ItemStack get(Player player, int slot) {
        return party(player).get(slot);
    }

    /** The lead fish (slot 0). */
    public static ItemStack lead(Player player) {
        return get(player, 0);
    }

    /** Puts {@code stack} in {@code slot}. */
    public static void set(Player player, int slot, ItemStack stack) {
        // Writes a whole new party built with the slot replaced, rather than changing the stored
        // party in place.
        setParty(player, party(player).with(slot, stack));
    }

    /** Clears the whole party. */
    public static void clear(Player player) {
        // Resets the party to the shared empty party.
        setParty(player, CompanionParty.EMPTY);
    }
}
