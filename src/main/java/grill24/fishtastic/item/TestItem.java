/*
 * Using the item does different work on each side: the client sends an impulse into the fishing
 * minigame animation if one is playing, and the server starts a minigame session for the player.
 */
package grill24.fishtastic.item;

import grill24.fishtastic.server.FishingMinigameManager;
import grill24.fishtastic.util.FishingMinigameAnimation;
import grill24.fishtastic.util.IGameRendererExtension;
import grill24.fishtastic.util.ItemActivationAnimation;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class TestItem extends Item {
    public TestItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand interactionHand) {
        if (level.isClientSide()) {
            Minecraft minecraft = Minecraft.getInstance();
            // The cast relies on the game renderer implementing IGameRendererExtension; the active
            // animation may be of any kind, or absent.
            ItemActivationAnimation itemActivationAnimation = ((IGameRendererExtension) minecraft.gameRenderer).fishtastic$getActiveAnimation();
            if (itemActivationAnimation instanceof FishingMinigameAnimation fishingMinigameAnimation) {
                fishingMinigameAnimation.applyPlayerImpulse();
            }
        } else {
            // Only a ServerPlayer can own a session, so other players start nothing.
            if (player instanceof ServerPlayer serverPlayer) {
                FishingMinigameManager.get(serverPlayer.level()).startSession(serverPlayer, 1.0f, false);
            }
        }

        // Each side reports success with its own side-specific result value.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }
}
