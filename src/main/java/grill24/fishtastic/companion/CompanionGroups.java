package grill24.fishtastic.companion;

import grill24.FishtasticRegistries;
import grill24.fishsim.companion.BenthicGroup;
import grill24.fishsim.companion.GroundGait;
import grill24.fishsim.companion.PartyGrouping;
import grill24.fishsim.core.Locomotion;
import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.data.FishAnimationConfig;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.util.ItemSizeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.ToDoubleFunction;
import java.util.function.ToLongFunction;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Derives the travelling groups of a companion party.
 *
 * <p>A <em>group</em> is a species composed with a {@link Kind} and the party
 * slots that move together. The grouping itself comes from {@code fishsim}'s
 * {@link PartyGrouping}, fed with members built from each fish's profile.
 */
public final class CompanionGroups {

    private CompanionGroups() {}

    /** How a group travels. */
    public enum Kind {
        /** A single fish. */
        SOLO,
        /** Two fish of one species grouped together. */
        PAIR,
        /** A schooling group of one species. */
        SCHOOL,
        /** A schooling group mixing species. */
        SHOAL,
        /** A benthic group travelling in line formation. */
        LINE,
        /** A benthic group travelling in crowd formation. */
        CROWD,
        /** Several soloists of one species that did not group. */
        SEPARATE
    }

    /** One body, its kind, and the party slots that compose it. */
    public record Group(Item species, Kind kind, Locomotion locomotion, List<Integer> slots) {
        public int leader()      { return slots.get(0); }
        public int count()       { return slots.size(); }
    }

    /** Derives the groups a party should render. */
    public static List<Group> of(CompanionParty party, RegistryAccess registries) {
        // The seed is fixed at 0 here, so grouping stays deterministic for rendering.
        List<PartyGrouping.Group> grouped = PartyGrouping.group(
                members(party, registries, stack -> renderedLength(registries, stack), stack -> 0L));
        List<Group> out = new ArrayList<>();
        // Marks groups already folded into an earlier soloist so they are not emitted again.
        boolean[] used = new boolean[grouped.size()];
        for (int i = 0; i < grouped.size(); i++) {
            // The group is skipped here because its slot was already folded into an earlier group.
            if (used[i]) continue;
            PartyGrouping.Group group = grouped.get(i);
            ItemStack lead = party.get(group.leader().slot());
            List<Integer> slots = new ArrayList<>();
            for (int s : group.slots()) slots.add(s);
            Kind kind;
            if (group.kind() == PartyGrouping.Kind.SOLO) {
                // Fold later soloists of the same species into this one.
                for (int j = i + 1; j < grouped.size(); j++) {
                    PartyGrouping.Group other = grouped.get(j);
                    if (!used[j] && other.kind() == PartyGrouping.Kind.SOLO
                            && other.leader().species().equals(group.leader().species())) {
                        slots.add(other.leader().slot());
                        used[j] = true;
                    }
                }
                // One leftover soloist stays SOLO. Two or more soloists of one species that did
                // not group become SEPARATE, led by the earliest one.
                kind = slots.size() == 1 ? Kind.SOLO : Kind.SEPARATE;
            } else if (group.members().size() == 2 && !mixed(group)) {
                kind = Kind.PAIR;
            } else if (group.kind() == PartyGrouping.Kind.SCHOOL) {
                kind = mixed(group) ? Kind.SHOAL : Kind.SCHOOL;
            } else {
                // Non-solo, non-school groups are benthic, so their formation decides between
                // CROWD and LINE.
                kind = group.formation() == BenthicGroup.Formation.CROWD ? Kind.CROWD : Kind.LINE;
            }
            // The group's species is the item in the leader's slot. Slots are copied so the
            // record's list cannot be changed afterwards.
            out.add(new Group(lead.getItem(), kind, group.leader().locomotion(), List.copyOf(slots)));
        }
        return out;
    }

    private static boolean mixed(PartyGrouping.Group group) {
        for (PartyGrouping.Member member : group.members()) {
            if (!member.species().equals(group.leader().species())) return true;
        }
        return false;
    }

    /** A member's rendered length: its size scaled by the profile's render calibration. */
    public static float renderedLength(RegistryAccess registries, ItemStack fish) {
        // Sized fish scale with their size: size 50 with calibration 0.8 gives 50 / 100 * 0.8 =
        // 0.4. A fish with no profile uses calibration 0.8.
        if (!ItemSizeHelper.hasSize(fish)) return 0.5f;   // unsized fish: default length
        float calibration = profileOf(registries, fish)
                .map(FishProfile::renderCalibration).orElse(0.8f);
        return ItemSizeHelper.getSize(fish) / 100.0f * calibration;
    }

    /**
     * The party as {@link PartyGrouping} members. Movement capabilities read the
     * fish's own profile; the length and seed are supplied by the caller.
     */
    public static List<PartyGrouping.Member> members(CompanionParty party,
                                                     RegistryAccess registries,
                                                     ToDoubleFunction<ItemStack> length,
                                                     ToLongFunction<ItemStack> stackSeed) {
        List<PartyGrouping.Member> members = new ArrayList<>();
        // Only the first three slots are read, and empty slots are skipped, so members may hold
        // zero to three entries.
        for (int slot = 0; slot < CompanionParty.SIZE; slot++) {
            ItemStack fish = party.get(slot);
            if (fish.isEmpty()) continue;
            Optional<FishProfile> profile = profileOf(registries, fish);
            Locomotion locomotion = locomotionOf(profile);
            members.add(new PartyGrouping.Member(
                    BuiltInRegistries.ITEM.getKey(fish.getItem()).toString(),
                    locomotion,
                    gaitOf(locomotion, profile),
                    formationOf(locomotion, profile),
                    (float) length.applyAsDouble(fish), stackSeed.applyAsLong(fish), slot,
                    fish.is(FishtasticItemTags.PREDATOR_FISH)));
        }
        return members;
    }

    /** The ground gait of a benthic member; null for any other locomotion. */
    public static GroundGait gaitOf(Locomotion locomotion, Optional<FishProfile> profile) {
        if (locomotion != Locomotion.BENTHIC) return null;
        // A benthic fish without a profile crawls; only an explicit RIPPLE gait ripples.
        return profile.map(FishProfile::companionGait)
                .orElse(FishProfile.CompanionGait.CRAWL)
                == FishProfile.CompanionGait.RIPPLE
                ? GroundGait.RIPPLE : GroundGait.CRAWL;
    }

    /**
     * The formation a benthic follower travels in, from the species profile;
     * null for any other locomotion.
     */
    public static BenthicGroup.Formation formationOf(Locomotion locomotion,
                                                     Optional<FishProfile> profile) {
        if (locomotion != Locomotion.BENTHIC) return null;
        // A benthic fish with no profile or no group config travels in line.
        return profile.flatMap(FishProfile::companionGroup)
                .map(cg -> cg.formation()
                        == FishProfile.CompanionGroupConfig.Formation.CROWD
                        ? BenthicGroup.Formation.CROWD : BenthicGroup.Formation.LINE)
                .orElse(BenthicGroup.Formation.LINE);
    }

    public static Optional<FishProfile> profileOf(RegistryAccess registries, ItemStack fish) {
        // The profile is looked up under the same identifier as the fish's item. This throws if
        // the profile registry is absent.
        return BuiltInRegistries.ITEM.getResourceKey(fish.getItem())
                .flatMap(key -> registries.lookupOrThrow(FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY)
                        .getOptional(ResourceKey.create(
                                FishtasticRegistries.FISH_PROFILE_REGISTRY_KEY, key.identifier())));
    }

    public static Locomotion locomotionOf(RegistryAccess registries, ItemStack fish) {
        return locomotionOf(profileOf(registries, fish));
    }

    public static Locomotion locomotionOf(Optional<FishProfile> profile) {
        // A fish with no profile or no animation is treated as a horizontal swimmer, so it swims
        // freely.
        var animation = profile.map(FishProfile::animation)
                .orElse(Optional.<FishAnimationConfig>empty())
                .orElse(FishAnimationConfig.HorizontalSwim.DEFAULT);
        return switch (animation) {
            case FishAnimationConfig.HorizontalSwim ignored -> Locomotion.FREE_SWIM;
            case FishAnimationConfig.BellyDown ignored -> Locomotion.GLIDE;
            case FishAnimationConfig.UprightFloat ignored -> Locomotion.DRIFT;
            case FishAnimationConfig.FloorSit ignored -> Locomotion.BENTHIC;
            case FishAnimationConfig.UprightSit ignored -> Locomotion.BENTHIC;
            case FishAnimationConfig.Planted ignored -> Locomotion.ANCHORED;
        };
    }
}
