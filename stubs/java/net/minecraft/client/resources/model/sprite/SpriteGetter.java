// Stand-in for Minecraft's SpriteGetter: the sprite of a texture on an atlas.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

@FunctionalInterface
public interface SpriteGetter {
    TextureAtlasSprite get(SpriteId id);
}
