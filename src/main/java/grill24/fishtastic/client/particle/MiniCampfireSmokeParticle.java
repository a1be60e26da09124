/*
 * Holds a mini campfire smoke particle provider that keeps the sprite set it is built with; the
 * outer class cannot be instantiated.
 */
package grill24.fishtastic.client.particle;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/** A small campfire smoke plume. */
public final class MiniCampfireSmokeParticle {
    private MiniCampfireSmokeParticle() {
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }
    }
}
