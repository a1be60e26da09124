// Stand-in for Minecraft's ParticleProvider: makes the particles of one particle type; the stand-in client draws none.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public interface ParticleProvider<T extends ParticleOptions> {
}
