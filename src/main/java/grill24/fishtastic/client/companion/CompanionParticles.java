package grill24.fishtastic.client.companion;

import grill24.fishsim.companion.Emote;
import grill24.fishsim.companion.Vec;
import grill24.fishtastic.FishtasticParticleTypes;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.phys.Vec3;

/**
 * Emits the engine's {@link Emote} beats as vanilla particles, gated by the particle
 * setting: MINIMAL emits nothing, DECREASED spaces beats 20 ticks apart, ALL spaces them
 * 8 ticks apart and adds an extra bubble to homecoming and splash beats.
 */
public final class CompanionParticles {

	/** Squared camera distance below which an emote is not spawned. */
	public static final double NEAR_FIELD_SQUARED = 0.75 * 0.75;

	private long nextTick = Long.MIN_VALUE;
	private ClientLevel previousLevel;

	// Diagnostic counters.
	private long spawned;
	private Vec lastSpawnPosition;

	public long spawned() {
		return spawned;
	}

	public Vec lastSpawnPosition() {
		return lastSpawnPosition;
	}

	public void emit(ClientLevel level, List<Emote> emotes) {
		Minecraft mc = Minecraft.getInstance();
		ParticleStatus setting = mc.options.particles().get();
		// Reference comparison: any new level instance resets the cadence, even when game time
		// went backwards.
		if (previousLevel != level) {
			previousLevel = level;
			// The game-time cadence does not carry over to a new level.
			nextTick = Long.MIN_VALUE;
		}
		// The level check runs before this early return, so the cadence still resets under MINIMAL
		// or with no emotes.
		if (setting == ParticleStatus.MINIMAL || emotes.isEmpty()) return;
		long now = level.getGameTime();
		// After a spawn, calls are ignored until 20 ticks (DECREASED) or 8 ticks (ALL) have
		// passed.
		if (now < nextTick) return;
		Vec3 camera = mc.gameRenderer.getMainCamera().position();
		// Spawns the first emote not too close to the camera, at most one per call.
		for (Emote emote : emotes) {
			Vec p = emote.pos();
			double spawnY = p.y() + spawnHeight(emote.kind());
			// Skip when the camera is close to the companion or to the spawn point.
			if (camera.distanceToSqr(p.x(), p.y(), p.z()) < NEAR_FIELD_SQUARED
				|| camera.distanceToSqr(p.x(), spawnY, p.z()) < NEAR_FIELD_SQUARED) continue;
			SimpleParticleType particle = switch (emote.kind()) {
				case NOTE -> ParticleTypes.NOTE;
				case HOMECOMING -> ParticleTypes.HEART;
				case SIGH, SNORE -> FishtasticParticleTypes.TANK_BUBBLE.value();
				case SPLASH -> ParticleTypes.SPLASH;
				case STEAM -> ParticleTypes.CLOUD;
				case FROST -> ParticleTypes.SNOWFLAKE;
				case GLINT -> ParticleTypes.GLOW;
			};
			// The note's pitch rides the x-velocity slot, which the note particle reads as its colour.
			level.addParticle(particle, p.x(), spawnY, p.z(),
				emote.kind() == Emote.Kind.NOTE ? emote.pitch() : 0,
				emote.kind() == Emote.Kind.SNORE ? p.y() + 0.8
				: emote.kind() == Emote.Kind.SIGH ? p.y() + 0.4 : 0.015, 0);
			spawned++;
			lastSpawnPosition = new Vec(p.x(), spawnY, p.z());
			// The cooldown starts only once a particle has actually spawned.
			nextTick = now + (setting == ParticleStatus.DECREASED ? 20 : 8);
			// With all particles on, homecoming and splash beats also get a bubble.
			if (setting == ParticleStatus.ALL && (emote.kind() == Emote.Kind.HOMECOMING || emote.kind() == Emote.Kind.SPLASH)) {
				level.addParticle(FishtasticParticleTypes.TANK_BUBBLE.value(), p.x(), p.y(), p.z(),
					0, p.y() + 0.6, 0);
				spawned++;
			}
			return;
		}
	}

	/** Each beat's spawn height over the fish. */
	private static double spawnHeight(Emote.Kind kind) {
		return switch (kind) {
			// The glint sits higher than the other beats; 0.12 is shared by every other kind.
			case GLINT -> 0.65;
			default -> 0.12;
		};
	}
}
