package grill24.fishtastic.server;

import grill24.fishtastic.ecology.EcologySeed;
import grill24.fishtastic.network.EcologySeedSyncPacket;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends each player the ecology seed of their dimension: once per player, and again when that
 * player changes dimension.
 */
public final class EcologySeedSync {
  /**
   * What a player was last sent, and in which dimension. The player is held weakly, so a fresh
   * {@link ServerPlayer} with the same UUID is sent again and a disconnected one is not kept in
   * memory.
   */
  private record Sent(WeakReference<ServerPlayer> player, String dimension) {}

  private static final Map<UUID, Sent> SENT = new HashMap<>();

  private static WeakReference<MinecraftServer> tracked = new WeakReference<>(null);

  private EcologySeedSync() {}

  /** The ecology seed of a level's dimension. */
  public static long seedFor(ServerLevel level) {
    // The seed is keyed by world seed and dimension id, so each dimension gets its own seed and
    // that seed is stable across restarts.
    return EcologySeed.derive(
        level.getSeed(), level.dimension().identifier().toString());
  }

  /**
   * Sends the seed to players who have not been sent it yet, or whose dimension or player object has
   * changed since. Called once per server tick.
   */
  public static void tick(MinecraftServer server) {
    // A different server instance means the recorded players are stale.
    if (server != tracked.get()) {
      SENT.clear();
      tracked = new WeakReference<>(server);
    }
    List<ServerPlayer> players = server.getPlayerList().getPlayers();
    // When no players are online, clearing means everyone who joins later is sent the seed afresh.
    if (players.isEmpty()) {
      SENT.clear();
      return; // no cost when nothing is listening
    }
    for (ServerPlayer player : players) {
      ServerLevel level = player.level();
      String dimension = level.dimension().identifier().toString();
      Sent last = SENT.get(player.getUUID());
      // A changed dimension means moved worlds; a changed (or collected) player means a new client.
      if (last != null && last.player().get() == player && last.dimension().equals(dimension)) {
        continue;
      }
      // The entry is recorded before sending, so a send that throws is not retried every tick.
      SENT.put(player.getUUID(), new Sent(new WeakReference<>(player), dimension));
      EcologySeedSyncPacket.sendToPlayer(player, dimension, seedFor(level));
    }
    // Drop entries for players who have left.
    if (SENT.size() != players.size()) {
      SENT.keySet().removeIf(id -> players.stream().noneMatch(p -> p.getUUID().equals(id)));
    }
  }
}
