package grill24.fishtastic.server;

import grill24.fishsim.core.Locomotion;
import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.companion.CompanionGroups;
import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.companion.CompanionSceneType;
import grill24.fishtastic.companion.CompanionStorage;
import grill24.fishtastic.network.CompanionScenePacket;
import grill24.fishtastic.network.FishtasticTransport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Decides and broadcasts companion scenes between two players' companions. Companions idle solo
 * whenever nothing can start (range, fishing, cooldown).
 *
 * <p>A scene engages one companion group of each of two players; each side is named by the owner and
 * the slot of the group's leader.
 *
 * <p>When more than two players carry companions, only the eligible pair with the highest-priority
 * scene (lowest {@link CompanionSceneType} ordinal) starts in a tick.
 */
public final class CompanionSceneManager {
  private CompanionSceneManager() {}

  /** Owners must be within this of one another for their companions to perform. */
  public static final double RANGE = 6.0;
  /** G2 additionally requires an owner-owner gap of at least this. */
  public static final double G2_MIN_OWNER_DISTANCE = 2.5;
  /** Per-companion cooldown after a scene. */
  public static final int COOLDOWN_TICKS = 1200;

  /** Players within this many blocks of either owner receive the scene packet. */
  private static final double REACH = 128.0;

  public record Member(UUID owner, int slot) {}

  /** Busy-until tick per party slot of each owner's party. */
  private static final Map<Member, Long> BUSY_UNTIL = new HashMap<>();

  /** Test-only recipient-capture hook. */
  @Nullable public static BiConsumer<ServerPlayer, CompanionScenePacket> packetSinkForTest;

  public static void tick(MinecraftServer server) {
    for (ServerLevel level : server.getAllLevels()) {
      try {
        // Each level is isolated, so an error in one does not stop the scene selection in the
        // others.
        tickLevel(level, level.getGameTime());
      } catch (Exception e) {
        Fishtastic.LOGGER.error(
            "Error ticking companion scene manager for level {}", level.dimension().identifier(), e);
      }
    }
  }

  /** A companion group together with the owner holding it. */
  private record Candidate(ServerPlayer player, CompanionGroups.Group group) {
    Member member() {
      return new Member(player.getUUID(), group.leader());
    }
  }

  /** Runs one level's scene selection at tick {@code now}. */
  public static void tickLevel(ServerLevel level, long now) {
    // Expired cooldowns are dropped first, and their partner links go with them, so PARTNER never
    // outlives BUSY_UNTIL.
    BUSY_UNTIL.values().removeIf(until -> until < now);
    PARTNER.keySet().retainAll(BUSY_UNTIL.keySet());

    // Gather players with a non-empty party, in stable order.
    List<ServerPlayer> holders = new ArrayList<>();
    for (ServerPlayer player : level.players()) {
      if (!CompanionStorage.party(player).isEmpty()) {
        holders.add(player);
      }
    }
    // A scene needs two owners with companions, so fewer than two means there is nothing to pair.
    if (holders.size() < 2) {
      return;
    }

    Candidate bestFirst = null;
    Candidate bestSecond = null;
    CompanionSceneType bestScene = null;
    int bestPriority = Integer.MAX_VALUE;
    // Each unordered pair is tried once, with i < j. Among equal priorities the earliest pair wins
    // because the comparison is strict.
    for (int i = 0; i < holders.size(); i++) {
      for (int j = i + 1; j < holders.size(); j++) {
        ServerPlayer a = holders.get(i);
        ServerPlayer b = holders.get(j);
        if (!ownersFree(level, a, b, now)) {
          continue;
        }
        for (CompanionGroups.Group ga : CompanionGroups.of(CompanionStorage.party(a), level.registryAccess())) {
          for (CompanionGroups.Group gb :
              CompanionGroups.of(CompanionStorage.party(b), level.registryAccess())) {
            Candidate ca = new Candidate(a, ga);
            Candidate cb = new Candidate(b, gb);
            CompanionSceneType scene = choose(ca, cb, now);
            // Lower ordinal means higher priority. At most one scene starts per level per tick.
            if (scene != null && scene.ordinal() < bestPriority) {
              bestPriority = scene.ordinal();
              bestFirst = ca;
              bestSecond = cb;
              bestScene = scene;
            }
          }
        }
      }
    }
    if (bestScene == null) {
      return;
    }
    start(level, bestFirst, bestSecond, bestScene, now);
  }

  /** Both owners free: near each other, not fishing, and not already engaged with each other. */
  private static boolean ownersFree(ServerLevel level, ServerPlayer a, ServerPlayer b, long now) {
    // Distances are compared squared to avoid a square root. A RANGE of 6 gives a limit of 36.
    if (a.position().distanceToSqr(b.position()) > RANGE * RANGE) {
      return false;
    }
    if (busyFishing(level, a) || busyFishing(level, b)) {
      return false;
    }
    // Two players sharing one scene already: don't start another between them.
    for (int sa = 0; sa < CompanionParty.SIZE; sa++) {
      for (int sb = 0; sb < CompanionParty.SIZE; sb++) {
        if (sharing(new Member(a.getUUID(), sa), new Member(b.getUUID(), sb), now)) {
          return false;
        }
      }
    }
    return true;
  }

  /** Each side's partner within the current scene, for the both-players-in-one-scene guard. */
  private static final Map<Member, Member> PARTNER = new HashMap<>();

  private static boolean sharing(Member a, Member b, long now) {
    // The busy-until value minus the cooldown is the scene's end tick, so this holds only while
    // the scene itself runs, not during the cooldown after it.
    return b.equals(PARTNER.get(a)) && isBusy(a, now) && BUSY_UNTIL.get(a) - COOLDOWN_TICKS >= now;
  }

  /** The highest-priority scene these two groups can perform, or null. */
  @Nullable
  private static CompanionSceneType choose(Candidate a, Candidate b, long now) {
    if (isBusy(a.member(), now) || isBusy(b.member(), now)) {
      return null;
    }
    // Both groups must swim freely; any other locomotion rules out every scene.
    if (a.group().locomotion() != Locomotion.FREE_SWIM || b.group().locomotion() != Locomotion.FREE_SWIM) {
      return null;
    }
    // G1 takes precedence over G2 whenever both groups are the same species and neither is a
    // shoal.
    boolean sameSingleSpecies =
        a.group().species() == b.group().species()
            && a.group().kind() != CompanionGroups.Kind.SHOAL
            && b.group().kind() != CompanionGroups.Kind.SHOAL;
    if (sameSingleSpecies) {
      return CompanionSceneType.G1_SAME_SPECIES;
    }
    // Otherwise G2, provided the owners are far enough apart.
    double ownerGapSqr = a.player().position().distanceToSqr(b.player().position());
    if (ownerGapSqr >= G2_MIN_OWNER_DISTANCE * G2_MIN_OWNER_DISTANCE) {
      return CompanionSceneType.G2_FREE_SWIM_EIGHT;
    }
    return null;
  }

  private static boolean busyFishing(ServerLevel level, ServerPlayer player) {
    FishingMinigameManager manager = FishingMinigameManager.get(level);
    if (manager != null && manager.isPlayerInActiveSession(player.getUUID())) {
      return true;
    }
    return player.fishing != null && !player.fishing.isRemoved();
  }

  private static void start(
      ServerLevel level, Candidate first, Candidate second, CompanionSceneType scene, long now) {
    // For example, a 200-tick scene started at tick 1000 keeps both sides busy until tick 2400.
    long until = now + scene.durationTicks() + COOLDOWN_TICKS;
    BUSY_UNTIL.put(first.member(), until);
    BUSY_UNTIL.put(second.member(), until);
    // Partners are recorded both ways, so the sharing check works from either side.
    PARTNER.put(first.member(), second.member());
    PARTNER.put(second.member(), first.member());

    CompanionScenePacket packet =
        new CompanionScenePacket(
            scene,
            first.player().getUUID(),
            first.group().leader(),
            second.player().getUUID(),
            second.group().leader(),
            now);
    Fishtastic.LOGGER.debug(
        "Companion scene {} between {} (slot {}) and {} (slot {})",
        scene,
        first.player().getName().getString(),
        first.group().leader(),
        second.player().getName().getString(),
        second.group().leader());

    // Sent to everyone within REACH of either player.
    for (ServerPlayer recipient : level.players()) {
      // REACH is 128, and a player is skipped only when beyond it from both owners.
      if (recipient.distanceToSqr(first.player()) > REACH * REACH
          && recipient.distanceToSqr(second.player()) > REACH * REACH) {
        continue;
      }
      send(recipient, packet);
    }
  }

  private static void send(ServerPlayer recipient, CompanionScenePacket packet) {
    BiConsumer<ServerPlayer, CompanionScenePacket> sink = packetSinkForTest;
    if (sink != null) {
      sink.accept(recipient, packet);
    } else {
      FishtasticTransport.sendToPlayer(recipient, packet);
    }
  }

  /** @return whether that player's party slot's companion is busy (in a scene or cooling down) */
  public static boolean isBusy(UUID owner, int slot, long now) {
    return isBusy(new Member(owner, slot), now);
  }

  private static boolean isBusy(Member member, long now) {
    Long until = BUSY_UNTIL.get(member);
    // The check is inclusive, so a member stays busy through its until tick itself.
    return until != null && until >= now;
  }

  /**
   * Forces a specific scene between the first free-swimming groups of two players. {@code
   * delayTicks} backdates the start so the scene is already underway. Clears both sides' cooldowns
   * first.
   */
  public static String devForceScene(
      ServerLevel level, ServerPlayer a, ServerPlayer b, CompanionSceneType type, int delayTicks) {
    Candidate first = firstSwimmer(a, level);
    Candidate second = firstSwimmer(b, level);
    if (first == null || second == null) {
      return "Both players need a free-swimming companion";
    }
    long now = level.getGameTime();
    // Cooldowns are cleared only for the two chosen leaders' slots; the other slots keep theirs.
    BUSY_UNTIL.remove(first.member());
    BUSY_UNTIL.remove(second.member());
    // A negative delay counts as 0, so the scene is never dated into the future.
    start(level, first, second, type, now - Math.max(0, delayTicks));
    return "Scene "
        + type
        + " between "
        + a.getName().getString()
        + " (slot "
        + (first.group().leader() + 1)
        + ") and "
        + b.getName().getString()
        + " (slot "
        + (second.group().leader() + 1)
        + ")"
        + (delayTicks > 0 ? ", " + delayTicks + " ticks late" : "");
  }

  @Nullable
  private static Candidate firstSwimmer(ServerPlayer player, ServerLevel level) {
    for (CompanionGroups.Group g :
        CompanionGroups.of(CompanionStorage.party(player), level.registryAccess())) {
      if (g.locomotion() == Locomotion.FREE_SWIM) {
        return new Candidate(player, g);
      }
    }
    return null;
  }

  /** Test helper: reset all cooldown state and the capture hook. */
  public static void resetForTest() {
    BUSY_UNTIL.clear();
    PARTNER.clear();
    packetSinkForTest = null;
  }
}
