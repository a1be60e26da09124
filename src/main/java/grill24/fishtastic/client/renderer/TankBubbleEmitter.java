package grill24.fishtastic.client.renderer;

import grill24.fishtastic.FishtasticParticleTypes;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;

/** The bubbles fish give off in water. */
public final class TankBubbleEmitter {
    private TankBubbleEmitter() {
    }

    /** A bubble from a fish's effort: mostly tiny, sometimes small. */
    public static ParticleOptions exertionBubble(RandomSource random) {
        // Only 0 of the values 0 to 3 picks small, so about one bubble in four is small.
        return random.nextInt(4) == 0 ? FishtasticParticleTypes.SMALL_BUBBLE.value()
                : FishtasticParticleTypes.TINY_BUBBLE.value();
    }
}
