// Stand-in for Minecraft's PlayerSkin: a player's skin; here only its arm model.
package net.minecraft.world.entity.player;

public record PlayerSkin(PlayerModelType model) {
    public static final PlayerSkin DEFAULT = new PlayerSkin(PlayerModelType.WIDE);
}
