// Stand-in for Minecraft's ModelBaker: what a model being baked can look up (other models, materials, shared work).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import net.minecraft.resources.Identifier;
import org.joml.Vector3fc;

public interface ModelBaker {
    ResolvedModel getModel(Identifier id);

    BlockStateModelPart missingBlockModelPart();

    MaterialBaker materials();

    Interner interner();

    <T> T compute(SharedOperationKey<T> key);

    /** Shares equal values between baked models. */
    interface Interner {
        Vector3fc vector(Vector3fc vector);

        BakedQuad.MaterialInfo materialInfo(BakedQuad.MaterialInfo materialInfo);
    }

    /** A piece of work done once per bake and shared by every model that asks for it. */
    @FunctionalInterface
    interface SharedOperationKey<T> {
        T compute(ModelBaker baker);
    }
}
