/*
 * Keeps one session map per server level, reached through get, which builds the level's manager
 * the first time that level is asked for. startSession records a player's difficulty and school
 * flag under their UUID, and isPlayerInActiveSession reads the same map.
 */
package grill24.fishtastic.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The fishing minigame sessions running in one level, by player. */
public final class FishingMinigameManager {
    /**
     * Weakly keyed by level, so this map alone does not keep an unloaded level or its manager
     * reachable.
     */
    private static final Map<ServerLevel, FishingMinigameManager> BY_LEVEL = new WeakHashMap<>();

    /** One player's running session and what it was started with. */
    public record Session(UUID player, float difficulty, boolean fromSchool) {
    }

    private final Map<UUID, Session> sessions = new HashMap<>();

    private FishingMinigameManager() {
    }

    public static FishingMinigameManager get(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, l -> new FishingMinigameManager());
    }

    public boolean isPlayerInActiveSession(UUID player) {
        return sessions.containsKey(player);
    }

    public Session startSession(ServerPlayer player, float difficulty, boolean fromSchool) {
        Session session = new Session(player.getUUID(), difficulty, fromSchool);
        // put replaces any session already held under this UUID, so a player has at most one at a
        // time.
        sessions.put(player.getUUID(), session);
        return session;
    }
}
