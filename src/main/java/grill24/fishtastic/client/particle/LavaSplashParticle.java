/*
 * Holds a lava splash particle provider that keeps the sprite set it is built with; the outer
 * class cannot be instantiated.
 */
package grill24.fishtastic.client.particle;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/** A splash of lava. */
public final class LavaSplashParticle {
    private LavaSplashParticle() {
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }
    }
}
