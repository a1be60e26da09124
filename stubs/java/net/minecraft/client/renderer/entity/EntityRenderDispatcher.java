// Stand-in for Minecraft's EntityRenderDispatcher: the entity renderers; here the player renderers, one per skin model.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.player.PlayerModelType;

public class EntityRenderDispatcher {
    private final Map<PlayerModelType, AvatarRenderer> playerRenderers = new EnumMap<>(PlayerModelType.class);

    public EntityRenderDispatcher() {
        for (PlayerModelType type : PlayerModelType.values()) {
            playerRenderers.put(type, new AvatarRenderer());
        }
    }

    public Map<PlayerModelType, AvatarRenderer> getPlayerRenderers() {
        return playerRenderers;
    }
}
