/*
 * Runs a first-person spyglass observation loop on the client. Each tick, tick() rejects
 * unobservable species, ranks ambient and school fish by their angle from the look direction, and
 * ray-checks the best few for line of sight. It then counts consecutive ticks on the same fish
 * key. Once the count reaches the hold length, it builds the packet lazily, sends it, and stamps
 * the species in a throttle map. progress() and renderHud() read that shared hold state to draw
 * the charge bar, and describe() reports it as text.
 */
package grill24.fishtastic.client;

import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.client.ambient.AmbientFishRuntime;
import grill24.fishtastic.client.ambient.ClientAmbientFish;
import grill24.fishtastic.data.VanillaFish;
import grill24.fishtastic.ecology.ObservationRules;
import grill24.fishtastic.network.FishtasticTransport;
import grill24.fishtastic.network.ObserveFishPacket;
import grill24.fishtastic.util.Ids;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Observation accumulation. While scoping in first person, picks the visible observable fish closest in angle to
 * the look direction, counts ticks while it stays the same fish, and after enough ticks sends an
 * {@link ObserveFishPacket} to the server. Also drives the charge bar.
 */
public final class ObservationClient {
    private ObservationClient() {
    }

    /**
     * Identity of the fish being held, compared with equals; null means no hold, which also makes
     * progress() return 0.
     */
    private static Object heldKey;
    private static Identifier heldSpecies;
    /**
     * Consecutive ticks the held key has been picked. A different key restarts it at 1.
     */
    private static int heldTicks;
    /**
     * Consecutive ticks with no target while holding. A short gap does not lose the charge.
     */
    private static int graceTicks;

    /**
     * One candidate fish. The packet is a supplier so it is only built on the tick that actually
     * sends; angle is the sort key for ranking.
     */
    private record Target(Object key,
                          Identifier species,
                          Vec3 at,
                          Supplier<ObserveFishPacket> packet,
                          double angle) {
    }

    /** Client-side per-species send throttle: game time of the last observation sent for each species. */
    private static final Map<Identifier, Long> SENT_AT = new HashMap<>();
    /**
     * Caps raycasts in the ranked pass of pick() per tick, excluding the held fish's own check.
     */
    private static final int MAX_LINE_CHECKS = 4;

    /**
     * Drops only the hold; the per-species throttle survives.
     */
    public static void reset() {
        heldKey = null;
        heldSpecies = null;
        heldTicks = 0;
        graceTicks = 0;
    }

    /**
     * Also forgets the throttle, so every species becomes sendable again at once.
     */
    public static void clear() {
        reset();
        SENT_AT.clear();
    }

    public static float progress() {
        return heldKey == null ? 0f : ObservationRules.progress(heldTicks);
    }

    /**
     * Client tick: advance or reset hold accumulation and fire the packet when complete.
     */
    public static void tick(Minecraft mc) {
        // Leaving the scope or first person drops any partial charge immediately.
        if (mc.player == null || mc.level == null || !mc.player.isScoping() || !mc.options.getCameraType().isFirstPerson()) {
            reset();
            return;
        }

        long now = mc.level.getGameTime();
        // Entries past the cooldown are pruned, as are any stamped in the future, so a game-time
        // jump backwards cannot block a species indefinitely.
        SENT_AT.values().removeIf(sent -> now - sent > ObservationRules.RESEND_COOLDOWN_TICKS || sent > now);

        Target target = pick(mc, now);
        if (target == null) {
            // The gap counter runs only while something is held, and resets once it exceeds the
            // grace limit.
            if (heldKey != null && ++graceTicks > ObservationRules.HOLD_GRACE_TICKS) {
                reset();
            }
            return;
        }
        if (target.key().equals(heldKey)) {
            heldTicks++;
            graceTicks = 0;
        } else {
            heldKey = target.key();
            heldSpecies = target.species();
            heldTicks = 1;
            graceTicks = 0;
        }

        // After sending, the throttle stamp makes skip() exclude this species until the cooldown
        // passes.
        if (heldTicks >= ObservationRules.HOLD_TICKS) {
            FishtasticTransport.sendToServer(target.packet().get());
            SENT_AT.put(target.species(), now);
            reset();
        }
    }

    /**
     * Candidates whose species id fails to parse are dropped. Because the list is sorted ascending
     * by angle, the fish nearest the crosshair is tried first.
     */
    private static Target pick(Minecraft mc, long now) {
        Vec3 eye = mc.player.getEyePosition();
        Vec3 look = mc.player.getViewVector(1f);

        List<Target> inCone = new ArrayList<>();
        for (AmbientFishRuntime.Observable fish : ClientAmbientFish.natural().observableFish()) {
            Identifier species = Ids.tryParse(fish.species());
            if (species == null || skip(species, now)) continue;
            Target target = consider(eye, look, species, new Vec3(fish.x(), fish.y(), fish.z()), fish.id(),
                    () -> ObserveFishPacket.ambient(species, fish.id(), fish.chunkX(), fish.chunkZ(),
                            fish.slot(), fish.lifespanIndex(), fish.home()));
            if (target != null) inCone.add(target);
        }
        for (FishSchoolClientRuntime.ObservableMember member : FishSchoolClientRuntime.observableMembers()) {
            if (skip(member.species(), now)) continue;
            Target target = consider(eye, look, member.species(), new Vec3(member.x(), member.y(), member.z()),
                    member.member(),
                    () -> ObserveFishPacket.visit(member.species(), member.school(), member.member()));
            if (target != null) inCone.add(target);
        }
        inCone.sort((a, b) -> Double.compare(a.angle(), b.angle()));
        int checks = 0;
        // Keep the currently held fish if it is still visible, otherwise ray-check only the few best candidates.
        for (Target target : inCone) {
            // The held fish wins even when another candidate has a smaller angle, which avoids
            // flicker between nearby fish.
            if (target.key().equals(heldKey) && visible(mc, eye, target.at())) {
                return target;
            }
        }
        for (Target target : inCone) {
            // With 10 candidates in the cone, only the 4 best are ray-checked; a visible 5th is
            // ignored and the tick yields null.
            if (checks++ >= MAX_LINE_CHECKS) break;
            if (visible(mc, eye, target.at())) return target;
        }
        return null;
    }

    /**
     * Returns null outside the straight-line range or outside the client cone. Otherwise it
     * records the angle used for ranking.
     */
    private static Target consider(Vec3 eye, Vec3 look, Identifier species, Vec3 at, Object key,
                                   Supplier<ObserveFishPacket> packet) {
        double dx = at.x - eye.x;
        double dy = at.y - eye.y;
        double dz = at.z - eye.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance > ObservationRules.MAX_RANGE) return null;
        if (!ObservationRules.clientCone(look.x, look.y, look.z, dx, dy, dz)) {
            return null;
        }
        return new Target(key, species, at, packet,
                ObservationRules.angleDeg(look.x, look.y, look.z, dx, dy, dz));
    }

    /**
     * A species is skipped if it is vanilla, already discovered, or sent within the cooldown, and
     * also if it has no registered item or carries the unlisted-fish tag.
     */
    private static boolean skip(Identifier species, long now) {
        if (VanillaFish.is(species) || FishEncyclopediaClientCache.isDiscovered(species)) return true;
        Long sent = SENT_AT.get(species);
        if (sent != null && now - sent < ObservationRules.RESEND_COOLDOWN_TICKS) return true;
        // An unregistered species counts as skipped.
        return BuiltInRegistries.ITEM.getOptional(species)
                .map(item -> item.builtInRegistryHolder().is(FishtasticItemTags.UNLISTED_FISH))
                .orElse(true);
    }

    private static boolean visible(Minecraft mc, Vec3 eye, Vec3 at) {
        // Fluids are ignored, so water between the eye and the fish does not block sight; only
        // block colliders do.
        HitResult hit = mc.level.clip(new ClipContext(eye, at, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                mc.player));
        // A hit counts as visible when it lands within half a block of the fish, so a block the
        // fish sits against does not hide it.
        return hit.getType() == HitResult.Type.MISS
                || hit.getLocation().distanceTo(eye) + 0.5 >= at.distanceTo(eye);
    }

    /**
     * The charge bar under the crosshair.
     */
    public static void renderHud(GuiGraphicsExtractor graphics, Minecraft mc) {
        float frac = progress();
        if (frac <= 0f || mc.options.hideGui) return;
        // The bar is 28 by 3 GUI pixels, centred horizontally and 12 pixels below the screen
        // centre, with a one-pixel dark border.
        int w = 28;
        int h = 3;
        int x = mc.getWindow().getGuiScaledWidth() / 2 - w / 2;
        int y = mc.getWindow().getGuiScaledHeight() / 2 + 12;
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0x90000000);
        // The fill width is rounded, so progress 0.5 fills 14 of 28 pixels and 0.25 fills 7.
        graphics.fill(x, y, x + Math.round(w * frac), y + h, 0xFFB4FFF0);
    }

    /**
     * Current hold state as text.
     */
    public static String describe() {
        // Formats as the species id followed by held ticks over the required hold length.
        return heldKey == null ? "no hold" : heldSpecies + " " + heldTicks + "/" + ObservationRules.HOLD_TICKS;
    }
}
