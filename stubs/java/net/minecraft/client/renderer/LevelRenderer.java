// Stand-in for Minecraft's LevelRenderer: draws the level; here it counts full rebuilds, reads light and submits the players' layers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    private int rebuilds;

    /** Throws away every built chunk mesh, so all are built again. */
    public void allChanged() {
        rebuilds++;
    }

    public int rebuilds() {
        return rebuilds;
    }

    /** Draws the level's players (their renderers' layers); other entities are not drawn. */
    public void submitEntities(PoseStack poseStack, LevelRenderState levelRenderState, SubmitNodeCollector submitNodeCollector) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        for (Player player : mc.level.players()) {
            // Only the id is set, so every player uses the default skin's renderer; Minecraft
            // extracts the full state.
            AvatarRenderState state = new AvatarRenderState();
            state.id = player.getId();
            mc.getEntityRenderDispatcher().getPlayerRenderers().get(state.skin.model())
                    .submit(state, poseStack, submitNodeCollector, getLightCoords(mc.level, player.blockPosition()));
        }
    }

    /** Sky light in the high half, block light in the low half, each times 16. */
    public static int getLightCoords(BlockAndTintGetter level, BlockPos pos) {
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = level.getBrightness(LightLayer.BLOCK, pos);
        return sky << 20 | block << 4;
    }
}
