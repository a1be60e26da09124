// Stand-in for Minecraft's QuadCollection: the baked quads of a model part; the stand-in bakes none.
package net.minecraft.client.resources.model.geometry;

public final class QuadCollection {
    private QuadCollection() {
    }

    public static final class Builder {
        public QuadCollection build() {
            return new QuadCollection();
        }
    }
}
