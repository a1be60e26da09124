package grill24.fishtastic.client;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * A change in a quest's progress: the count before and after the update, the target count, whether the quest is
 * completed, and the item that triggered the update.
 */
public record QuestProgressEvent(
        Identifier questId,
        int oldCount,
        int newCount,
        int targetCount,
        boolean completed,
        ItemStack triggeringItem) {
}
