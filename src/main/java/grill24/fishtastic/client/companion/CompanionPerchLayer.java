package grill24.fishtastic.client.companion;

import com.mojang.blaze3d.vertex.PoseStack;

import grill24.fishsim.companion.PerchBody;
import grill24.fishsim.core.Locomotion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;

/**
 * Draws each perched companion on its player, parented to that player's posed
 * head or body, so the companion follows the player's pose.
 */
public final class CompanionPerchLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

	public CompanionPerchLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
		super(renderer);
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
					AvatarRenderState state, float yRot, float xRot) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || state.isInvisible) return;
		Entity entity = mc.level.getEntity(state.id);
		if (!(entity instanceof Player player)) return;
		// Counted before any companion is drawn, so it includes players with nothing perched.
		ClientCompanions.perchLayerCalls++;
		// The render-frame partial tick, so perched motion interpolates between game ticks.
		float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
		for (ClientCompanion companion : ClientCompanions.companionsOf(player)) {
			if (!ClientCompanions.shouldDrawOnPerch(companion)) continue;
			for (int member = 0; member < companion.memberCount(); member++) {
				if (companion.drawsOnPerch(member)) {
					submitMember(poseStack, collector, packedLight, state, companion, member, partialTick);
				}
			}
		}
	}

	/** One member, parented onto the player's head or body per slot. */
	private void submitMember(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
		AvatarRenderState state, ClientCompanion companion, int member, float partialTick) {
		PerchBody.Slot slot = companion.perchSlot(member);
		float side = switch (slot) {
			case LEFT_SHOULDER -> 0.42F;
			case RIGHT_SHOULDER -> -0.42F;
			case BACK -> 0.05F;
			default -> 0F;
		};
		// An anchored companion on a shoulder sits at the arm's edge (narrower on slim skins)
		// and turns round when its base offset points the same way as its shoulder.
		float yTurn = 180F;
		boolean anchored = slot == PerchBody.Slot.LEFT_SHOULDER || slot == PerchBody.Slot.RIGHT_SHOULDER;
		if (anchored && companion.locomotion() == Locomotion.ANCHORED) {
			boolean slim = state.skin.model() == PlayerModelType.SLIM;
			// Pixel units over 16: 6/16 = 0.375 blocks, or 5.5/16 for slim arms, keeping the sign
			// of the shoulder.
			side = Math.signum(side) * (slim ? 5.5F : 6.0F) / 16F;
			float base = companion.perchBaseX(member);
			// The left shoulder paired with a negative base offset, or the right with a positive
			// one, faces forward instead of turning round.
			if (base != 0 && (slot == PerchBody.Slot.LEFT_SHOULDER) == (base < 0)) yTurn = 0;
		}
		poseStack.pushPose();
		if (slot == PerchBody.Slot.HEAD) {
			// Just above the top of the head.
			getParentModel().head.translateAndRotate(poseStack);
			poseStack.translate(0, -0.53125F, 0);
		} else if (slot == PerchBody.Slot.BACK) {
			// Behind the body, shifted while crouching.
			poseStack.translate(side, -0.12F + (state.isCrouching ? 0.2F : 0), 0.26F);
		} else {
			getParentModel().body.translateAndRotate(poseStack);
			poseStack.translate(side, -0.015625F, 0);
		}
		if (slot != PerchBody.Slot.BACK) {
			// Flips the model-space axes, in which y points down, so the companion is upright; the
			// back slot skips this flip and the floor lift.
			poseStack.scale(-1, -1, 1);
			// Lift by the companion's floor offset so it sits on top of the perch.
			poseStack.translate(0, companion.perchFloorLift(member), 0);
		}
		ClientCompanions.perchSubmits++;
		companion.submitPerched(member, poseStack, collector, packedLight, partialTick, yTurn);
		// Every push is matched here so the parent pose is unchanged for the next member and
		// layer.
		poseStack.popPose();
	}

}
