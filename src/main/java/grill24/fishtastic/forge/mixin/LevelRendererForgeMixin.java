/*
 * Hooks the end of the level renderer's entity submission, so ambient fish and then companions go
 * into the same collector under the same pose stack. Both get one partial-tick value read per
 * call.
 */
package grill24.fishtastic.forge.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import grill24.fishtastic.client.ambient.ClientAmbientFish;
import grill24.fishtastic.client.companion.ClientCompanions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Submits client-side ambient fish and companions after the level's entities.
 */
@Mixin(LevelRenderer.class)
public class LevelRendererForgeMixin {

    /**
     * Running at TAIL puts these submissions after the ones the method itself makes.
     */
    @Inject(method = "submitEntities", at = @At("TAIL"))
    private void fishtastic$submitWorld(PoseStack poseStack, LevelRenderState levelRenderState,
                                        SubmitNodeCollector submitNodeCollector, CallbackInfo ci) {
        // Read once, so both submitters interpolate positions with the same value this frame.
        float partialTicks = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        ClientAmbientFish.submitWorld(poseStack, submitNodeCollector, partialTicks);
        ClientCompanions.submitWorld(poseStack, submitNodeCollector, partialTicks);
    }
}
