// Stand-in for Minecraft's AvatarRenderState: what the player renderer reads about one player for a frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState {
    public int id;
    public boolean isInvisible;
    public boolean isCrouching;
    public PlayerSkin skin = PlayerSkin.DEFAULT;
}
