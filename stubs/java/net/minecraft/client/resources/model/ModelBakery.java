// Stand-in for Minecraft's ModelBakery: the resolved models, the missing model and the sprites of one bake.
package net.minecraft.client.resources.model;

import java.util.Map;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.resources.Identifier;

public final class ModelBakery {
    private final Map<Identifier, ResolvedModel> resolvedModels;
    private final ResolvedModel missingModel;
    private final SpriteGetter sprites;

    public ModelBakery(Map<Identifier, ResolvedModel> resolvedModels, ResolvedModel missingModel, SpriteGetter sprites) {
        this.resolvedModels = resolvedModels;
        this.missingModel = missingModel;
        this.sprites = sprites;
    }
}
