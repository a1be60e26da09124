package grill24.fishtastic.companion;

import grill24.fishtastic.server.FishCatchSavedData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Checks whether a player has unlocked the companion bond for a fish's species.
 */
public final class CompanionBondGate {
    private CompanionBondGate() {}

    public static boolean isUnlocked(ServerPlayer player, ItemStack fish) {
        Identifier species = BuiltInRegistries.ITEM.getKey(fish.getItem());
        // Refresh first so any bond the player already qualifies for is unlocked.
        CompanionBondUnlocks.refresh(player);
        // The unlock check reads the quest state only after the refresh above, so a bond earned
        // before this call already counts.
        return FishCatchSavedData.getOrCreate(player.level().getServer())
                .getOrCreateQuestState(player)
                .isCompanionBondUnlocked(species);
    }
}
