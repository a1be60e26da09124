package grill24.fishtastic.client.renderer;

import grill24.FishtasticRegistries;
import grill24.fishsim.core.FishSpec;
import grill24.fishsim.core.Locomotion;
import grill24.fishsim.core.ShelterUse;
import grill24.fishtastic.data.FishAnimationConfig;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.data.SwarmConfig;
import grill24.fishtastic.util.ItemSizeHelper;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Resolves a fish item's visual state from its {@link FishProfile}, so callers don't each write
 * their own {@code Optional<Item> -> ResourceKey -> registry lookup} bridge.
 */
public final class FishVisuals {

    private FishVisuals() {}

    /**
     * Resolved visual state for a fish item. Constructed via {@link #resolve(ItemStack, Level)}
     * so callers never touch the registry directly. {@link #DEFAULT} is the fallback for empty,
     * key-less or profile-unknown stacks: {@link FishAnimationConfig.HorizontalSwim} with a
     * render calibration of 0.8.
     */
    public record ResolvedFishRender(FishAnimationConfig animation, float renderCalibration) {

        /** Safe fallback for empty, missing, or profile-unknown fish stacks. */
        private static final ResolvedFishRender DEFAULT = new ResolvedFishRender(FishAnimationConfig.HorizontalSwim.DEFAULT, 0.8F);
    }

    /**
     * Looks up the fish profile for {@code stack} in the level's registry access and returns its
     * resolved visual state. Safe to call with any stack (empty stack, non-fish item, etc.).
     */
    public static ResolvedFishRender resolve(ItemStack stack, Level level) {
        // An empty stack has no profile worth looking up, so it takes the fallback before touching
        // any registry.
        if (stack.isEmpty()) return ResolvedFishRender.DEFAULT;
        Optional<ResourceKey<Item>> itemKey = BuiltInRegistries.ITEM.getResourceKey(stack.getItem());
        if (itemKey.isEmpty()) return ResolvedFishRender.DEFAULT;
        // The profile is keyed by the item's own identifier, so a fish item and its profile must
        // share the same id for the lookup to hit.
        ResourceKey<FishProfile> profileKey = ResourceKey.create(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY, itemKey.get().identifier());
        // lookupOrThrow fails if the fish profile registry is absent from this level's registry
        // access; only a missing entry inside it falls back to DEFAULT.
        return level.registryAccess()
                .lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY)
                .getOptional(profileKey)
                .map(profile -> new ResolvedFishRender(profile.animation().orElse(FishAnimationConfig.HorizontalSwim.DEFAULT), profile.renderCalibration()))
                .orElse(ResolvedFishRender.DEFAULT);
    }

    /**
     * The fish profile's cruise tier. Empty, key-less or profile-unknown stacks read as
     * {@link FishProfile.CruiseTier#NORMAL}.
     */
    public static FishProfile.CruiseTier cruiseTierOf(ItemStack stack, Level level) {
        if (stack.isEmpty()) return FishProfile.CruiseTier.NORMAL;
        Optional<ResourceKey<Item>> itemKey = BuiltInRegistries.ITEM.getResourceKey(stack.getItem());
        if (itemKey.isEmpty()) return FishProfile.CruiseTier.NORMAL;
        // Same item-id to profile-key bridge as resolve, so both methods agree on which stacks
        // have a profile.
        ResourceKey<FishProfile> profileKey = ResourceKey.create(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY, itemKey.get().identifier());
        return level.registryAccess()
                .lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY)
                .getOptional(profileKey)
                .map(FishProfile::cruiseTier)
                .orElse(FishProfile.CruiseTier.NORMAL);
    }

    /**
     * Descriptor for the flocking engine: the item's rendered length (world blocks), the resolved
     * animation as a {@link Locomotion}, the mirroring flag, the species id and
     * the shelter behaviour. It is the engine-side analogue of {@link #resolve}.
     */
    public static FishSpec descriptor(ItemStack stack, Level level, boolean mirrored) {
        // Resolving once here gives the length and the locomotion the same calibration and
        // animation.
        ResolvedFishRender render = FishVisuals.resolve(stack, level);
        return new FishSpec(renderedLength(stack, render.renderCalibration()), locomotionOf(render.animation()), mirrored, speciesId(stack), shelterUseOf(stack, level));
    }

    /** Maps the animation pose to the engine's coarse locomotion mode. */
    public static Locomotion locomotionOf(FishAnimationConfig anim) {
        // The switch has no default branch, so adding a new animation pose forces a choice of
        // locomotion here.
        return switch (anim) {
            case FishAnimationConfig.HorizontalSwim ignored -> Locomotion.FREE_SWIM;
            case FishAnimationConfig.BellyDown ignored -> Locomotion.GLIDE;
            case FishAnimationConfig.UprightFloat ignored -> Locomotion.DRIFT;
            case FishAnimationConfig.FloorSit ignored -> Locomotion.BENTHIC;
            // Vertical perches sit still like a bottom-sitter, so they use the benthic mode too.
            case FishAnimationConfig.UprightSit ignored -> Locomotion.BENTHIC;
            case FishAnimationConfig.Planted ignored -> Locomotion.ANCHORED;
        };
    }

    /**
     * Per-species id for the flocking engine: the item's index in the item registry, which is
     * unique per fish type.
     */
    public static int speciesId(ItemStack stack) {
        // The numeric registry index can differ between game sessions, so this id is only fit for
        // comparing fish within one run.
        return BuiltInRegistries.ITEM.getId(stack.getItem());
    }

    /**
     * The fish's shelter behaviour, mapped to the simulation's {@link ShelterUse} value;
     * {@link ShelterUse#NONE} when none is configured. Keeps the core module free of the data
     * vocabulary.
     */
    public static ShelterUse shelterUseOf(ItemStack stack, Level level) {
        // The switch names every shelter behaviour, so a new behaviour must be mapped before this
        // compiles.
        return SwarmConfig.resolve(stack, level).shelter()
                .map(behaviour -> switch (behaviour) {
                    case VISITOR -> ShelterUse.VISITOR;
                    case SKITTISH -> ShelterUse.SKITTISH;
                    case LURKER -> ShelterUse.LURKER;
                })
                .orElse(ShelterUse.NONE);
    }

    /** Rendered length in blocks: the item size in cm divided by 100, times {@code calibration}; 0.5 when the stack has no size. */
    public static float renderedLength(ItemStack stack, float calibration) {
        if (ItemSizeHelper.hasSize(stack)) {
            // Example: a 40 cm fish with calibration 0.8 renders 40 / 100 * 0.8 = 0.32 blocks
            // long.
            return ItemSizeHelper.getSize(stack) / 100.0f * calibration;
        }
        // Stacks without a size use a fixed half-block length, ignoring the calibration.
        return 0.5f;
    }
}
