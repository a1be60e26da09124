/*
 * Tracks a `ClientCompanion` for each player in the client level whose cached party is not empty.
 * `tick` syncs and advances each one, and drops owners no longer seen. `submitWorld` then draws
 * those the visibility settings allow, plus the dev phantoms. Scenes arrive by packet, live in a
 * shared list until their duration passes, and give an owner's agents the position of the paired
 * owner's companion. Leaving the level clears companions, scenes and music together.
 */
package grill24.fishtastic.client.companion;

import com.mojang.blaze3d.vertex.PoseStack;

import grill24.fishsim.companion.CompanionAgent;
import grill24.fishsim.companion.Vec;
import grill24.fishtastic.client.FishtasticClientConfig;
import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.companion.CompanionPartyClientCache;
import grill24.fishtastic.companion.CompanionSceneType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The companions of every player this client sees: one {@link ClientCompanion} per owner whose party
 * is not empty, ticked each client tick and drawn in the world pass (perched ones by the player
 * layer). Scenes from the server pair two owners' companions for their duration; a jukebox playing
 * nearby makes them dance.
 */
public final class ClientCompanions {
    public static int perchLayerCalls;
    public static int perchSubmits;

    /**
     * A `LinkedHashMap`, so drawing follows the order in which owners were first seen.
     */
    private static final Map<UUID, ClientCompanion> BY_OWNER = new LinkedHashMap<>();

    /** A scene between two owners' companions, from its start for its type's duration. */
    private record Scene(CompanionSceneType type, UUID first, int firstSlot, UUID second, int secondSlot,
                         long startTime) {
        boolean runs(long now) {
            // The window is half-open: a type lasting 40 ticks that starts at 100 runs from tick
            // 100 through 139.
            return now >= startTime && now < startTime + type.durationTicks();
        }
    }

    private static final List<Scene> SCENES = new ArrayList<>();

    private ClientCompanions() {
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Without a level, all companion, scene and music state is dropped, so a new world starts
        // empty.
        if (level == null) {
            BY_OWNER.clear();
            SCENES.clear();
            CompanionMusic.clear();
            return;
        }
        long now = level.getGameTime();
        // Expired scenes are dropped before agents tick. A scene whose start lies in the future is
        // kept until it runs.
        SCENES.removeIf(scene -> now >= scene.startTime() + scene.type().durationTicks());
        Set<UUID> seen = new HashSet<>();
        for (Player player : level.players()) {
            CompanionParty party = CompanionPartyClientCache.get(player.getUUID());
            if (party.isEmpty()) {
                continue;
            }
            seen.add(player.getUUID());
            ClientCompanion companion = BY_OWNER.computeIfAbsent(player.getUUID(),
                    owner -> new ClientCompanion(ClientCompanionsDev.TUNABLES));
            companion.sync(party, level);
            companion.tick(level, player, nearby(level, player));
        }
        // An owner who left view or emptied the party is removed. On return they get a fresh
        // `ClientCompanion` with new agents.
        BY_OWNER.keySet().retainAll(seen);
        ClientCompanionsDev.tickPhantoms(level, mc.player);
    }

    /** What the owner's companions notice: a scene partner, music, and the dev fakes. */
    private static CompanionAgent.Nearby nearby(ClientLevel level, Player owner) {
        Vec3 eye = owner.getEyePosition();
        Vec at = new Vec(eye.x, eye.y, eye.z);
        Vec partner = null;
        for (Scene scene : SCENES) {
            if (!scene.runs(level.getGameTime())) {
                continue;
            }
            // `other` is the partner owner, or null when this owner is in neither seat of the
            // scene.
            UUID other = scene.first().equals(owner.getUUID()) ? scene.second()
                    : scene.second().equals(owner.getUUID()) ? scene.first() : null;
            // `other` is taken from this scene's own fields, so the identity test picks the
            // partner's seat. When `other` is null the slot is never used.
            int otherSlot = other == scene.second() ? scene.secondSlot() : scene.firstSlot();
            ClientCompanion companion = other == null ? null : BY_OWNER.get(other);
            CompanionAgent agent = companion == null ? null : companion.agent(otherSlot);
            // If several scenes run for one owner, the last one in the list sets the partner.
            if (agent != null) {
                partner = agent.position();
            }
        }
        return ClientCompanionsDev.withFakes(new CompanionAgent.Nearby(null, null, partner,
                CompanionMusic.near(level, at), null), at);
    }

    public static void submitWorld(PoseStack poses, SubmitNodeCollector nodes, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        Vec3 cam = mc.gameRenderer.getMainCamera().position();
        float gameTime = mc.level.getGameTime() + partialTick;
        for (Map.Entry<UUID, ClientCompanion> entry : BY_OWNER.entrySet()) {
            // Perched members are drawn elsewhere; `shouldDrawOnPerch` applies the same visibility
            // rule to them.
            if (visible(entry.getKey())) {
                entry.getValue().submitWorld(poses, nodes, mc.level, cam, gameTime);
            }
        }
        ClientCompanionsDev.submitPhantoms(poses, nodes, mc.level, cam, gameTime);
    }

    /** Hides other players' companions, or your own in first person, as the player chose. */
    private static boolean visible(UUID owner) {
        Minecraft mc = Minecraft.getInstance();
        boolean own = mc.player != null && owner.equals(mc.player.getUUID());
        if (!own) {
            return !FishtasticClientConfig.isHideOtherCompanions();
        }
        // Your own companions are hidden only when that option is on and the camera is first
        // person; in third person they always show.
        return !(FishtasticClientConfig.isHideOwnCompanionFirstPerson() && mc.options.getCameraType().isFirstPerson());
    }

    public static void onScenePacket(CompanionSceneType scene, UUID first, int firstSlot, UUID second,
                                     int secondSlot, long startTime) {
        // Added without a duplicate check, and kept until `tick` finds the scene expired.
        SCENES.add(new Scene(scene, first, firstSlot, second, secondSlot, startTime));
    }

    public static Iterable<ClientCompanion> companionsOf(Player player) {
        ClientCompanion companion = BY_OWNER.get(player.getUUID());
        // At most one entry, since each owner has a single `ClientCompanion`.
        return companion == null ? List.of() : List.of(companion);
    }

    public static boolean shouldDrawOnPerch(ClientCompanion companion) {
        // Finds the owner by object identity with a linear scan over the tracked owners.
        for (Map.Entry<UUID, ClientCompanion> entry : BY_OWNER.entrySet()) {
            if (entry.getValue() == companion) {
                return visible(entry.getKey());
            }
        }
        // A companion no longer tracked is not drawn.
        return false;
    }

    /** The companions of the local player, for the dev commands. */
    static ClientCompanion own() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? null : BY_OWNER.get(mc.player.getUUID());
    }

    /** Whether a scene is running for this owner now. */
    static boolean inScene(UUID owner, long now) {
        // A scene counts only inside its running window, in either seat.
        return SCENES.stream().anyMatch(s -> s.runs(now) && (s.first().equals(owner) || s.second().equals(owner)));
    }
}
