// Stand-in for Minecraft's AvatarRenderer: draws a player; here only its layers draw, onto the player's model.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class AvatarRenderer implements RenderLayerParent<AvatarRenderState, PlayerModel> {
    private final PlayerModel model = new PlayerModel();
    private final List<RenderLayer<AvatarRenderState, PlayerModel>> layers = new ArrayList<>();

    @Override
    public PlayerModel getModel() {
        return model;
    }

    public boolean addLayer(RenderLayer<AvatarRenderState, PlayerModel> layer) {
        return layers.add(layer);
    }

    /**
     * Unlike Minecraft's renderer, this submits no player body model, only each added layer in
     * order, with both rotations fixed at zero.
     */
    public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, int packedLight) {
        for (RenderLayer<AvatarRenderState, PlayerModel> layer : layers) {
            layer.submit(poseStack, collector, packedLight, state, 0.0F, 0.0F);
        }
    }
}
