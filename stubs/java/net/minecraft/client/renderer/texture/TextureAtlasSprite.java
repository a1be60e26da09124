// Stand-in for Minecraft's TextureAtlasSprite: one texture placed on an atlas, by its atlas and texture id.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier atlasLocation, Identifier name) {
}
