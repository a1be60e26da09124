/*
 * Dev command handlers for the companions on this client, each returning a status line for the
 * caller to show. They share static state: the tunables given to every phantom, the overlay flag
 * and slot read by renderHud, the fake kind read by withFakes, and the phantom list. Handlers that
 * change companions go through forOwn, which applies the change to each agent in the local
 * player's party and reports the count. tickPhantoms passes each phantom only the current fake as
 * its surroundings, and submitPhantoms draws them.
 */
package grill24.fishtastic.client.companion;

import com.mojang.blaze3d.vertex.PoseStack;

import grill24.fishsim.companion.CompanionAgent;
import grill24.fishsim.companion.CompanionTunables;
import grill24.fishsim.companion.Temperament;
import grill24.fishsim.companion.Vec;
import grill24.fishtastic.companion.CompanionParty;
import grill24.fishtastic.util.FishingMinigameAnimation;
import grill24.fishtastic.util.IGameRendererExtension;
import grill24.fishtastic.util.ItemActivationAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The client side of {@code /fishtastic dev companion}: the switches every companion shares, a debug
 * overlay, fakes the companions react to, forced moods and motions, and phantom companions that follow
 * the player without being in the party.
 */
public final class ClientCompanionsDev {
    /** The switches all companions on this client share. */
    static final CompanionTunables TUNABLES = new CompanionTunables();

    /**
     * renderHud draws only while this is true; devSlot also switches it on.
     */
    private static boolean overlay;
    /**
     * Zero-based party slot; messages add one, so slot 0 reads "slot 1".
     */
    private static int overlaySlot;
    /** The fake the companions react to, and where it is relative to the player's eye. */
    private static @Nullable String fake;
    /**
     * Phantoms are ticked and drawn in the order they were added and leave only through
     * clearPhantoms.
     */
    private static final List<ClientCompanion> PHANTOMS = new ArrayList<>();

    private ClientCompanionsDev() {
    }

    public static String devSlot(int slot) {
        overlaySlot = slot;
        overlay = true;
        return "Overlay on slot " + (slot + 1);
    }

    public static String devOverlay(boolean on) {
        overlay = on;
        return "Companion overlay " + (on ? "on" : "off");
    }

    public static String devSwitchList() {
        return TUNABLES.describe();
    }

    public static String devSwitchReset() {
        TUNABLES.reset();
        return "Switches reset: " + TUNABLES.describe();
    }

    public static String devSwitch(String name, String value) {
        return TUNABLES.set(name, value) ? "Switch " + name + " = " + value : "Unknown switch or value: " + name + " " + value;
    }

    public static String devTemperament(@Nullable String id) {
        // A null id passes null on to each agent, reported as the species temperament; a name
        // byName does not know returns before any companion is touched.
        Temperament temperament = id == null ? null : Temperament.byName(id);
        if (id != null && temperament == null) {
            return "Unknown temperament: " + id;
        }
        int changed = forOwn(agent -> agent.setTemperament(temperament));
        return (id == null ? "Species temperament" : "Temperament " + id) + " on " + changed + " companions";
    }

    public static String devFake(String kind) {
        // Only "clear" removes the fake; any other kind is kept as given and sorted by withFakes.
        fake = kind.equals("clear") ? null : kind;
        return fake == null ? "Fakes cleared" : "Fake " + kind + " in front of you";
    }

    public static String devPredatorScene() {
        // Same effect as devFake("hostile"), with a scene message.
        fake = "hostile";
        return "A predator looms: anchored companions duck, guards watch";
    }

    public static String devHurt() {
        return "Hurt " + forOwn(CompanionAgent::hurt) + " companions";
    }

    public static String devDrowsy() {
        return "Made " + forOwn(CompanionAgent::drowse) + " companions drowsy";
    }

    public static String devMood(String mood) {
        // A name byName does not match gives null, which is passed to every agent and reported as
        // "Moods free".
        CompanionAgent.Mood forced = CompanionAgent.Mood.byName(mood);
        int changed = forOwn(agent -> agent.forceMood(forced));
        return (forced == null ? "Moods free" : "Mood " + mood) + " on " + changed + " companions";
    }

    public static String devGround() {
        return "Grounded " + forOwn(CompanionAgent::ground) + " companions";
    }

    public static String devClimb() {
        return forOwn(CompanionAgent::climb) + " companions climb";
    }

    public static String devTumble() {
        return forOwn(CompanionAgent::tumble) + " companions tumble";
    }

    /** Opens the fishing minigame as a catch would. */
    public static String devOpenCatchDemo() {
        ((IGameRendererExtension) Minecraft.getInstance().gameRenderer)
                .fishtastic$displayItemActivation(new FishingMinigameAnimation());
        return "Catch demo open";
    }

    /** Reels the open minigame in to a catch. */
    public static String devForceCatch() {
        ItemActivationAnimation animation = ((IGameRendererExtension) Minecraft.getInstance().gameRenderer)
                .fishtastic$getActiveAnimation();
        // Returns without doing anything unless the active animation is a FishingMinigameAnimation
        // that is still active.
        if (!(animation instanceof FishingMinigameAnimation minigame) || !minigame.isActive()) {
            return "No minigame open";
        }
        // Applies impulses in one call until the minigame says it is no longer active.
        while (minigame.isActive()) {
            minigame.applyPlayerImpulse();
        }
        return "Caught";
    }

    /** Adds a companion that follows the player without joining the party. */
    public static String devAddPhantom(ItemStack fish) {
        Minecraft mc = Minecraft.getInstance();
        // The phantom's sync needs a level, so none can be made before one is loaded.
        if (mc.level == null) {
            return "No level";
        }
        ClientCompanion phantom = new ClientCompanion(TUNABLES);
        // A party with the given fish in slot 0 only.
        phantom.sync(CompanionParty.EMPTY.with(0, fish), mc.level);
        PHANTOMS.add(phantom);
        // The count includes this phantom, so the first one reads "(1 phantoms)".
        return "Phantom " + fish.getHoverName().getString() + " added (" + PHANTOMS.size() + " phantoms)";
    }

    public static void clearPhantoms() {
        PHANTOMS.clear();
    }

    static void tickPhantoms(ClientLevel level, @Nullable Player player) {
        // Without a player there is no eye to place fakes around, so phantoms do not move.
        if (player == null) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        for (ClientCompanion phantom : PHANTOMS) {
            // Phantoms get no real surroundings, only whatever fake withFakes adds at the player's
            // eye.
            phantom.tick(level, player, withFakes(CompanionAgent.Nearby.NONE, new Vec(eye.x, eye.y, eye.z)));
        }
    }

    static void submitPhantoms(PoseStack poses, SubmitNodeCollector nodes, ClientLevel level, Vec3 cam, float gameTime) {
        for (ClientCompanion phantom : PHANTOMS) {
            phantom.submitWorld(poses, nodes, level, cam, gameTime);
        }
    }

    /** Adds the current fake, three blocks in front of the player: a hostile or cat is a threat, an item a treat. */
    static CompanionAgent.Nearby withFakes(CompanionAgent.Nearby nearby, Vec eye) {
        Player player = Minecraft.getInstance().player;
        // With no fake or no player, the surroundings come back unchanged.
        if (fake == null || player == null) {
            return nearby;
        }
        Vec3 look = player.getLookAngle();
        // Three blocks along the unit look vector: eye (0, 64, 0) looking along +x puts the fake
        // at (3, 64, 0).
        Vec at = new Vec(eye.x() + look.x * 3.0, eye.y() + look.y * 3.0, eye.z() + look.z * 3.0);
        // Only one field is replaced and the rest are copied: "hostile" or "cat" takes the threat,
        // "item" the treat, any other kind the partner.
        return switch (fake) {
            case "hostile", "cat" -> new CompanionAgent.Nearby(at, nearby.treat(), nearby.partner(), nearby.music(),
                    nearby.feature());
            case "item" -> new CompanionAgent.Nearby(nearby.threat(), at, nearby.partner(), nearby.music(),
                    nearby.feature());
            default -> new CompanionAgent.Nearby(nearby.threat(), nearby.treat(), at, nearby.music(), nearby.feature());
        };
    }

    /** The overlay: what the chosen companion is doing. */
    public static void renderHud(GuiGraphicsExtractor graphics, float partialTick) {
        ClientCompanion own = ClientCompanions.own();
        CompanionAgent agent = own == null ? null : own.agent(overlaySlot);
        // Draws nothing while the overlay is off or the chosen slot has no agent.
        if (!overlay || agent == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Vec pos = agent.position();
        // Two lines in opaque white, 10 pixels apart from the top-left corner.
        graphics.text(mc.font, String.format("slot %d %s mood %s %s", overlaySlot + 1, agent.poseHint(), agent.mood(),
                agent.temperament().name()), 4, 4, 0xFFFFFFFF);
        // One decimal per axis, e.g. "at 1.2 64.0 -3.5 perched 2 on floor".
        graphics.text(mc.font, String.format("at %.1f %.1f %.1f%s%s", pos.x(), pos.y(), pos.z(),
                agent.perched() ? " perched " + agent.perchSlot() : "", agent.onFloor() ? " on floor" : ""),
                4, 14, 0xFFFFFFFF);
    }

    /** Runs the change on each of the local player's companions; returns how many there were. */
    private static int forOwn(Consumer<CompanionAgent> change) {
        ClientCompanion own = ClientCompanions.own();
        int changed = 0;
        // A null party skips the loop and returns 0; empty slots are neither changed nor counted.
        for (int slot = 0; own != null && slot < CompanionParty.SIZE; slot++) {
            CompanionAgent agent = own.agent(slot);
            if (agent != null) {
                change.accept(agent);
                changed++;
            }
        }
        return changed;
    }
}
