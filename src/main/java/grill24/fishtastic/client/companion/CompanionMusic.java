package grill24.fishtastic.client.companion;

import grill24.fishsim.companion.Vec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/** The jukeboxes playing near this client, so companions near one dance while it plays. */
public final class CompanionMusic {
    /** Companions this close to a playing jukebox hear it. */
    private static final double HEARING = 16.0;
    /** Where music plays, and the game time it ends. */
    private static final Map<BlockPos, Long> PLAYING = new HashMap<>();

    private CompanionMusic() {
    }

    /**
     * Holds one entry per position, so a new record at the same spot replaces the old end time.
     */
    public static void jukebox(ClientLevel level, BlockPos pos, long lengthTicks) {
        PLAYING.put(pos, level.getGameTime() + lengthTicks);
    }

    public static void stop(ClientLevel level, BlockPos pos) {
        // Stops the music at once instead of waiting for its end time.
        PLAYING.remove(pos);
    }

    /** The nearest music still playing within hearing of {@code at}, or null. */
    static @Nullable Vec near(ClientLevel level, Vec at) {
        long now = level.getGameTime();
        // Ended music is dropped lazily, on each query. Music whose end time equals now counts as
        // ended.
        PLAYING.values().removeIf(until -> until <= now);
        Vec nearest = null;
        // Compares squared distances, starting at 16² = 256. Music exactly 16 blocks away is still
        // heard, anything farther is not.
        double best = HEARING * HEARING;
        for (BlockPos pos : PLAYING.keySet()) {
            // Measures from the centre of the block.
            Vec centre = new Vec(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            double d = centre.distance(at);
            // Because the test is <=, music at an equal distance that comes later in the HashMap's
            // unordered iteration wins.
            if (d * d <= best) {
                best = d * d;
                nearest = centre;
            }
        }
        return nearest;
    }

    static void clear() {
        PLAYING.clear();
    }
}
