// Stand-in for Minecraft's ClientLevel: the client's copy of the level it plays in, with the entities it knows and the particles and sounds it made.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final Map<Integer, Entity> entities = new HashMap<>();
    private final List<SpawnedParticle> particles = new ArrayList<>();
    private final List<PlayedSound> sounds = new ArrayList<>();

    /** The integrated client's copy of the server's level: it shows that level's world. */
    public ClientLevel(Level shown) {
        super(shown);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public @Nullable Entity getEntity(int id) {
        return entities.get(id);
    }

    /** The players among the entities this level knows, and the other players of the level it shows. */
    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player) players.add(player);
        }
        // This also adds the shown server level's players; Minecraft's lists only those the client
        // received.
        if (shownLevel() instanceof ServerLevel server) {
            for (Player other : server.players()) {
                if (players.stream().noneMatch(p -> p.getUUID().equals(other.getUUID()))) players.add(other);
            }
        }
        return players;
    }

    /** Every chunk of the stand-in world is loaded. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
        particles.add(new SpawnedParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed));
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        // distanceDelay is ignored; Minecraft's delays a far sound when it is true.
        sounds.add(new PlayedSound(sound, source, x, y, z, volume, pitch));
    }

    /** Every particle spawned in this level so far, in order. */
    public List<SpawnedParticle> particles() {
        return particles;
    }

    /** Every sound played in this level so far, in order. */
    public List<PlayedSound> sounds() {
        return sounds;
    }

    public record SpawnedParticle(ParticleOptions particle, double x, double y, double z, double xSpeed,
            double ySpeed, double zSpeed) {
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume,
            float pitch) {
    }
}
