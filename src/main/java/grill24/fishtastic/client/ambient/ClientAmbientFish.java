package grill24.fishtastic.client.ambient;

import com.mojang.blaze3d.vertex.PoseStack;

import grill24.fishtastic.client.FishSchoolClientRuntime;
import grill24.fishtastic.client.FishtasticClientConfig;
import grill24.fishtastic.client.ObservationClient;
import grill24.fishtastic.ecology.EcologyClient;
import grill24.fishtastic.env.DevEnvironmentCheck;

import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.phys.Vec3;

/**
 * Client entry point for ambient fish: runs the per-tick sequence and submits
 * the world pass.
 *
 * <p>The natural runtime is armed from the client config (enabled and a
 * nonzero density), unless a development rig holds it. {@link #startNatural}
 * and {@link #useDevelopmentView} are refused outside a development
 * environment.</p>
 *
 * <p>Ambient submits its own world layer, then the schooling world pass.</p>
 */
public final class ClientAmbientFish {
    /**
     * The development rig's view of the runtime — see {@link #useDevelopmentView}.
     */
    public interface DevelopmentView {
        /** Runs every client tick; return {@code false} to hand the runtime back. */
        boolean tick(Minecraft minecraft);

        /** Submits the view's geometry; returns the full-model count. */
        int submitWorld(PoseStack poseStack, SubmitNodeCollector nodeCollector, float partialTick);
    }

    private ClientAmbientFish() {}

    /**
     * The single natural runtime for the whole client; clear() resets it rather than replacing it,
     * so callers holding natural() keep a live reference.
     */
    private static final AmbientFishRuntime RUNTIME = new AmbientFishRuntime();
    /**
     * A development rig driving the world layer. Mutually exclusive with
     * {@link #RUNTIME}: when set, ambient spawns nothing and submits nothing of
     * its own. Development-only: the setter refuses anywhere else.
     */
    private static DevelopmentView developmentView;
    /** Whether {@link #RUNTIME} was started by a dev rig rather than the config path. */
    private static boolean developmentMode;
    /** Forces the config path to run even while the harness is active. */
    private static boolean productionTest;
    /**
     * Set while the gameplay harness holds the runtime: the config path does
     * not reconfigure it unless {@link #productionTest} is set.
     */
    private static boolean harnessActive;
    /**
     * The last level this path seeded from — a join or dimension change starts
     * the field again, as does a player move past the re-place threshold.
     */
    private static ClientLevel lastNaturalLevel;

    /**
     * Player position at the previous armed tick; null after clear(), so the first tick after a
     * reset never counts as a move.
     */
    private static Vec3 lastPlayerPosition;

    /** Full-model submissions the last frame made. */
    public static int worldSubmitsThisFrame;

    /** Point the runtime at a development rig, clearing any natural runtime first. */
    public static boolean useDevelopmentView(DevelopmentView view) {
        // Refused outside development or for a null view; the natural runtime and its seeding
        // state are kept in that case.
        if (!DevEnvironmentCheck.isDevelopmentEnvironment() || view == null) {
            return false;
        }
        clear();
        developmentView = view;
        return true;
    }

    public static boolean hasDevelopmentView() {
        return developmentView != null;
    }

    /**
     * Marks whether the harness currently holds the runtime. Development-only.
     */
    public static void harnessActive(boolean active) {
        if (DevEnvironmentCheck.isDevelopmentEnvironment()) {
            harnessActive = active;
        }
    }

    /**
     * Starts the <em>natural</em> runtime for a development rig in the current
     * level, bypassing the config path.
     */
    public static boolean startNatural() {
        Minecraft mc = Minecraft.getInstance();
        if (!DevEnvironmentCheck.isDevelopmentEnvironment() || mc.level == null) {
            return false;
        }
        // Dropping the rig first keeps the two drivers exclusive; developmentMode then stops the
        // config path from reconfiguring or clearing this runtime.
        developmentView = null;
        developmentMode = true;
        return RUNTIME.start(mc.level);
    }

    public static void productionTest(boolean enabled) {
        // Clearing first means the new flag takes effect from a fresh start on the next tick, with
        // no dev rig or dev-started runtime left over.
        clear();
        productionTest = enabled;
    }

    public static void budgetOverride(UnaryOperator<AmbientBudget> override) {
        if (DevEnvironmentCheck.isDevelopmentEnvironment()) {
            budgetOverride = override;
        }
    }

    /** No development activation powers survive a settings change. */
    public static void settingsChanged() {
        clear();
    }

    public static boolean naturalArmed() {
        return RUNTIME.armed();
    }

    public static AmbientFishRuntime natural() {
        return RUNTIME;
    }

    public static long naturalSteps() {
        return RUNTIME.steps();
    }

    private static UnaryOperator<AmbientBudget> budgetOverride;

    /** Drops the development rig and the runtime. */
    public static void clear() {
        developmentView = null;
        developmentMode = false;
        lastNaturalLevel = null;
        lastPlayerPosition = null;
        RUNTIME.clear();
        worldSubmitsThisFrame = 0;
    }

    public static void invalidate() {
        clear();
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Menu reset: without a level, the community seed and the observation
        // state are dropped.
        if (mc.level == null) {
            // The menu reset runs before the schooling and observation ticks so they see the
            // cleared state on this same tick.
            if (EcologyClient.hasSeed()) {
                EcologyClient.clear();
            }
            ObservationClient.clear();
        }
        FishSchoolClientRuntime.tick(mc);
        ObservationClient.tick(mc);
        if (developmentView != null) {
            // A view that reports false is dropped with everything else, so the next tick falls
            // back to the config path.
            if (!developmentView.tick(mc)) {
                clear();
            }
            // While a rig is present the natural runtime is neither configured nor ticked.
            return;
        }
        // The config path drives the runtime unless a dev rig started it or the
        // harness holds it (outside a production test).
        boolean automatic = productionTest || !harnessActive;
        if (!developmentMode && automatic) {
            int density = FishtasticClientConfig.getAmbientFishDensity();
            boolean wanted = FishtasticClientConfig.isAmbientFishEnabled() && density > 0;
            // Losing the level or player, or turning the feature off, clears only if something was
            // armed, so an idle menu does not reset every tick.
            if (!wanted || mc.level == null || mc.player == null) {
                if (RUNTIME.armed()) {
                    clear();
                }
                return;
            }

            // Reconfigured every tick while armed, so a density change applies without restarting
            // the field.
            AmbientBudget budget = AmbientBudget.forDensity(density);
            if (budgetOverride != null) {
                budget = budgetOverride.apply(budget);
            }
            if (!RUNTIME.armed()) {
                RUNTIME.start(mc.level, budget);
            } else {
                RUNTIME.configure(budget);
            }
        }
        if (RUNTIME.armed() && mc.player != null && mc.level != null) {
            Vec3 position = mc.player.position();
            // Re-seeds on a level change, or when the player moved more than 64 blocks since the
            // last tick (4096 is 64 squared).
            if (lastNaturalLevel != mc.level
                    || (lastPlayerPosition != null
                    && lastPlayerPosition.distanceToSqr(position) > 4096.0)) {
                // Restarts with the current budget, which may carry the override applied above.
                RUNTIME.start(mc.level, RUNTIME.budget());
            }
            lastNaturalLevel = mc.level;
            lastPlayerPosition = position;
        }
        // Ticked even when not armed; whatever the runtime does unarmed is left to it.
        RUNTIME.tick(mc);
    }

    /** Submits ambient's world layer and the schooling world pass. */
    public static void submitWorld(PoseStack poseStack, SubmitNodeCollector nodeCollector, float partialTick) {
        if (developmentView != null) {
            worldSubmitsThisFrame = developmentView.submitWorld(poseStack, nodeCollector, partialTick);
        } else {
            RUNTIME.submitWorld(poseStack, nodeCollector, partialTick);
            // The count is read after submitting, so it reflects this frame's work.
            worldSubmitsThisFrame = RUNTIME.submitsThisFrame();
        }
        // The schooling pass always runs after the ambient layer, whichever driver submitted it.
        FishSchoolClientRuntime.submitWorld(poseStack, nodeCollector, partialTick);
    }
}
