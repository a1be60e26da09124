/*
 * Groups three providers for simple particle types, one per bubble size, in a class that cannot be
 * instantiated; each keeps the sprite set it is given.
 */
package grill24.fishtastic.client.particle;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

/** The tiny, small and medium bubbles in a fish tank. */
public final class TankMicroBubbleParticle {
    private TankMicroBubbleParticle() {
    }

    /**
     * Keeps the sprite set passed in for the tiny bubble type.
     */
    public static final class TinyProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public TinyProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }
    }

    /**
     * Keeps the sprite set passed in for the small bubble type.
     */
    public static final class SmallProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public SmallProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }
    }

    /**
     * Keeps the sprite set passed in for the medium bubble type.
     */
    public static final class MediumProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public MediumProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }
    }
}
