package grill24.fishtastic.server;

import com.mojang.authlib.GameProfile;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.companion.CompanionStorage;
import grill24.fishtastic.companion.Companions;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A server-side ghost {@link ServerPlayer} with a fixed {@link #ID}. It is placed in the world like a
 * real player, walks up to its owner, stands beside them, and can walk off again.
 *
 * <p>Its equipped fish are set through {@link Companions} and {@link CompanionStorage}, the same as
 * for a real player.
 */
public final class CompanionGhost {
  /** The ghost's profile name. */
  public static final String NAME = "CompanionGhost";

  private CompanionGhost() {}

  /** Name-derived, so it is the same on every start. */
  public static final UUID ID =
      UUID.nameUUIDFromBytes(("OfflinePlayer:" + NAME).getBytes(StandardCharsets.UTF_8));

  /** How far in front of the owner it appears. */
  public static final double APPEAR = 12.0;

  /** How close it stands once it has come to you. */
  public static final double STAND_OFF = 3.0;

  /** Once it is this far off while leaving, it is removed. */
  public static final double LEAVE = 16.0;

  private static final double WALK = 0.21585000000000001; // vanilla player walking speed, per tick

  /** What the ghost is doing, which decides how it moves. */
  public enum Mode {
    /** Walking in to the stand-off distance of the owner. */
    APPROACH,
    /** Stood beside them, facing them. */
    STAND,
    /** Walking away from the owner, then despawning. */
    LEAVE
  }

  @Nullable private static ServerPlayer ghost;
  @Nullable private static UUID owner;
  private static Mode mode = Mode.STAND;
  private static double standOff = STAND_OFF;

  /** The live ghost, if one has been summoned and not yet removed. */
  @Nullable
  public static ServerPlayer ghost() {
    // A removed ghost reads as no ghost, so callers never act on a player that has already left
    // the world.
    return ghost != null && !ghost.isRemoved() ? ghost : null;
  }

  /**
   * Adds the ghost to the world {@link #APPEAR} blocks in front of {@code owner}, equips up to three
   * of {@code fish}, and sets it approaching.
   */
  public static ServerPlayer add(ServerPlayer owner, List<ItemStack> fish) {
    // One ghost at a time: a second summons replaces the first.
    remove(owner.level().getServer());

    ServerLevel level = owner.level();
    MinecraftServer server = level.getServer();
    CommonListenerCookie cookie =
        CommonListenerCookie.createInitial(new GameProfile(ID, NAME), false);

    // Always reports creative mode.
    ServerPlayer player = new ServerPlayer(server, level, cookie.gameProfile(), cookie.clientInformation()) {
          @Override
          public GameType gameMode() {
            return GameType.CREATIVE;
          }
        };

    // The connection sits on an embedded channel, so it has a pipeline without a real socket;
    // packets sent to the ghost go nowhere.
    Connection connection = new Connection(PacketFlow.SERVERBOUND);
    new EmbeddedChannel(connection);
    GhostConnection.configure(connection);

    // Pitch 0 keeps the offset level, so the ghost appears 12 blocks out horizontally at the
    // owner's height.
    Vec3 ahead = Vec3.directionFromRotation(0.0F, owner.getYRot()).scale(APPEAR);
    Vec3 at = owner.position().add(ahead.x, 0.0, ahead.z);
    player.snapTo(at.x, owner.getY(), at.z, faceYaw(at, owner.position()), 0.0F);

    // Placing a new player may move it to a spawn or saved position, so the position is set again
    // straight afterwards.
    server.getPlayerList().placeNewPlayer(connection, player, cookie);
    player.snapTo(at.x, owner.getY(), at.z, faceYaw(at, owner.position()), 0.0F);

    // Clear any party left on this UUID before equipping the new fish.
    CompanionStorage.clear(player);
    // Only the first three fish are equipped; extra entries are ignored, and an empty list leaves
    // the party empty.
    for (int slot = 0; slot < fish.size() && slot < CompanionParty.SIZE; slot++) {
      Companions.equip(player, slot, fish.get(slot));
    }

    // The static state is set only after placement succeeds, so a throw above leaves no
    // half-recorded ghost.
    ghost = player;
    CompanionGhost.owner = owner.getUUID();
    mode = Mode.APPROACH;
    standOff = STAND_OFF;
    Fishtastic.LOGGER.info(
        "[ghost] added beside {} with {} fish", owner.getName().getString(), fish.size());
    return player;
  }

  /** Sets the ghost's mode and the distance it stands off from its owner. */
  public static void walk(Mode mode, double standOffBlocks) {
    // This does not check that a ghost exists; the values apply to the next ghost ticked.
    CompanionGhost.mode = mode;
    CompanionGhost.standOff = standOffBlocks;
  }

  /** Removes the ghost from the world, if it is in one. */
  public static void remove(MinecraftServer server) {
    // The fields are cleared before the removal, so a failing removal still leaves no ghost
    // recorded.
    ServerPlayer player = ghost;
    ghost = null;
    owner = null;
    if (player == null || player.isRemoved()) {
      return;
    }
    server.getPlayerList().remove(player);
    Fishtastic.LOGGER.info("[ghost] removed");
  }

  /**
   * Moves the ghost one step according to its mode: approaching to the stand-off distance, standing
   * facing its owner, or leaving until {@link #LEAVE} away. Removes it if the owner is gone or in
   * another level.
   */
  public static void tick(MinecraftServer server) {
    ServerPlayer player = ghost();
    if (player == null) {
      return;
    }
    ServerPlayer ownerPlayer = owner == null ? null : server.getPlayerList().getPlayer(owner);
    // An owner who has logged off or changed level ends the ghost rather than leaving it to chase
    // a position in another world.
    if (ownerPlayer == null || ownerPlayer.level() != player.level()) {
      remove(server);
      return;
    }
    Vec3 me = player.position();
    Vec3 them = ownerPlayer.position();
    Vec3 flat = new Vec3(me.x - them.x, 0.0, me.z - them.z);
    double d = flat.length();
    // When the ghost stands exactly on its owner, the direction falls back to +x so that no
    // division by zero happens.
    Vec3 away = d < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : flat.scale(1.0 / d);

    double step =
        switch (mode) {
          // The step is negative so that it moves toward the owner, and it is capped at d minus
          // the stand-off, so it never overshoots. For example, d = 3.1 and standOff = 3 gives a
          // step of -0.1.
          case APPROACH -> d > standOff ? -Math.min(WALK, d - standOff) : 0.0;
          case STAND -> 0.0;
          case LEAVE -> WALK;
        };
    // Y follows the owner, so the ghost keeps to the owner's height instead of its own.
    Vec3 next = new Vec3(me.x + away.x * step, them.y, me.z + away.z * step);
    // Leaving, the ghost faces the way it is going; otherwise it faces its owner.
    float yaw = mode == Mode.LEAVE ? faceYaw(me, me.add(away)) : faceYaw(next, them);
    player.snapTo(next.x, next.y, next.z, yaw, 0.0F);
    player.setYHeadRot(yaw);
    player.setYBodyRot(yaw);

    // The 0.001 slack absorbs rounding after a capped final step. Note that d is the distance
    // before this tick's step.
    if (mode == Mode.APPROACH && d <= standOff + 0.001) {
      mode = Mode.STAND;
    }
    if (mode == Mode.LEAVE && d >= LEAVE) {
      remove(server);
    }
  }

  /** The yaw that points from {@code from} at {@code to}. */
  private static float faceYaw(Vec3 from, Vec3 to) {
    // Minecraft's yaw is 0 toward +z and 90 toward -x, so the x difference is negated.
    return (float) Math.toDegrees(Math.atan2(-(to.x - from.x), to.z - from.z));
  }

  /** A one-line status of the ghost. */
  public static String describe() {
    ServerPlayer player = ghost();
    if (player == null) {
      return "No ghost";
    }
    return "Ghost "
        + mode.name().toLowerCase()
        + " at "
        + String.format("%.1f, %.1f, %.1f", player.getX(), player.getY(), player.getZ())
        + ", party "
        + CompanionStorage.party(player);
  }
}
