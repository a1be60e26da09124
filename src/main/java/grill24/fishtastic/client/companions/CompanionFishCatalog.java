package grill24.fishtastic.client.companions;

import grill24.fishtastic.FishtasticItemData;
import grill24.fishtastic.FishtasticItemTags;
import grill24.fishtastic.FishtasticItems;
import grill24.fishtastic.client.FishEncyclopediaClientCache;
import grill24.fishtastic.client.QuestClientCache;
import grill24.fishtastic.companion.CompanionBondUnlocks;
import grill24.fishtastic.component.FishQuality;
import grill24.fishtastic.data.EncyclopediaRewardSection;
import grill24.fishtastic.data.EncyclopediaTiers;
import grill24.fishtastic.data.FishEncyclopediaEntry;
import grill24.fishtastic.util.FishQualityHelper;
import grill24.fishtastic.util.ItemSizeHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/**
 * Groups every fish the player carries by species, including the contents of
 * piles of fish, and works out how each species is unlocked as a companion.
 *
 * <p>A species is unlocked by its bond unlock, reserved for a quest when it is
 * unlisted, or otherwise gated on catches: the required count is the highest
 * threshold across the encyclopedia reward sections for that species.
 */
public final class CompanionFishCatalog {
    private CompanionFishCatalog() {}

    /** Where a fish was found: loose in the inventory or inside a pile of fish. */
    public enum Source { INVENTORY, PILE }

    /** One distinct fish (item plus data) and how many of it were found at one source. */
    public record Individual(ItemStack fish, int count, Source source) {
        /** The fish's quality; a missing quality reads as COMMON. */
        public FishQuality.Quality quality() {
            FishQuality.Quality q = FishQualityHelper.getQuality(fish);
            return q == null ? FishQuality.Quality.COMMON : q;
        }

        /** The fish's size in cm. */
        public float sizeCm() {
            return ItemSizeHelper.getSize(fish);
        }
    }

    /** What opens a species: a bond unlock, its catch count, or the quest it is reserved for. */
    public enum Gate { UNLOCKED, CATCHES, QUEST }

    /** Unlock state for one species — the gate plus the caught/required counters. */
    public record Unlock(Gate gate, int caught, int required) {
        /** Catches still needed, floored at 0. */
        public int remaining() {
            return Math.max(0, required - caught);
        }

        /** Progress fraction; 1 when nothing is required. */
        public float progress() {
            return required <= 0 ? 1f : Math.min(1f, caught / (float) required);
        }
    }

    /**
     * One species' entry. {@link #total} sums {@link Individual#count()}, and {@link #fish}
     * is ordered best-first. {@link #id} is the item's registry id and {@link #unlock} its gate.
     */
    public record Species(Item item, Identifier id, String name,
                          List<Individual> fish, int total, Unlock unlock) {}

    /** The species' unlock state, using the client's synced catch count. */
    public static Unlock unlockOf(RegistryAccess access, Identifier species) {
        // The catch count is read before any gate check so every Unlock carries it, even
        // bond-unlocked and quest-reserved ones.
        int caught = FishEncyclopediaClientCache.getCatchCount(species);
        // A bond unlock wins over every other gate, so an unlisted species that is already bonded
        // still shows as UNLOCKED.
        if (QuestClientCache.isBondUnlocked(species)) {
            return new Unlock(Gate.UNLOCKED, caught, 0);
        }
        // Unlisted species are held for a quest; required stays 0, so progress() reads 1 and
        // remaining() reads 0.
        if (CompanionBondUnlocks.isUnlisted(species)) {
            return new Unlock(Gate.QUEST, caught, 0);
        }
        FishEncyclopediaEntry.UnlockThresholds thresholds = EncyclopediaTiers.thresholdsFor(access, species);
        // Starting at 0 means a species whose sections all report 0 is catch-gated with nothing
        // left to catch.
        int required = 0;
        // The gate is the highest threshold over all sections, e.g. sections at 5, 10 and 25 give
        // required 25.
        for (EncyclopediaRewardSection section : EncyclopediaRewardSection.values()) {
            required = Math.max(required, section.threshold(thresholds));
        }
        return new Unlock(Gate.CATCHES, caught, required);
    }

    /**
     * Walks the player's inventory and folds every fish into its species, including
     * the contents of piles of fish. Only reads the inventory and the synced catch counts.
     */
    public static List<Species> build(Inventory inventory, RegistryAccess access) {
        // Insertion order keeps species in slot order until the final sort, so equal keys under
        // ORDER never reorder at random.
        Map<Item, List<Individual>> bySpecies = new LinkedHashMap<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(FishtasticItemTags.FISH)) {
                add(bySpecies, stack, stack.getCount(), Source.INVENTORY);
            } else if (stack.is(FishtasticItems.PILE_OF_FISH.value())) {
                // A pile with no contents yields an empty list and adds nothing; a non-fish entry
                // inside a pile is skipped.
                for (ItemStackTemplate template : FishtasticItemData.bundleContentsOrEmpty(stack).items()) {
                    // Each template is turned into a fresh stack so its count and data can be
                    // compared and copied like a loose stack.
                    ItemStack fish = template.create();
                    if (fish.is(FishtasticItemTags.FISH)) {
                        add(bySpecies, fish, fish.getCount(), Source.PILE);
                    }
                }
            }
        }
        List<Species> out = new ArrayList<>();
        for (Map.Entry<Item, List<Individual>> entry : bySpecies.entrySet()) {
            List<Individual> fish = entry.getValue();
            // Best first: highest quality, then largest, then inventory before pile.
            fish.sort(Comparator.<Individual>comparingInt(f -> f.quality().ordinal())
                    .reversed()
                    .thenComparing(Comparator.comparingDouble(Individual::sizeCm).reversed())
                    .thenComparing(Individual::source));
            // The total counts every fish from both sources, e.g. 3 loose plus 2 in a pile gives
            // 5.
            int total = fish.stream().mapToInt(Individual::count).sum();
            Item item = entry.getKey();
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            // The species name is the display name of the item's default stack.
            out.add(new Species(item, id, new ItemStack(item).getHoverName().getString(),
                    fish, total, unlockOf(access, id)));
        }
        // Sorting happens only after every Unlock is built, since ORDER reads the gate and
        // remaining catches.
        out.sort(ORDER);
        return out;
    }

    /** Unlocked species first, then catch-gated ones by catches remaining, then quest-gated; ties by name. */
    public static final Comparator<Species> ORDER = Comparator
            .<Species>comparingInt(s -> s.unlock().gate().ordinal())
            .thenComparingInt(s -> s.unlock().gate() == Gate.CATCHES ? s.unlock().remaining() : 0)
            .thenComparing(s -> s.name().toLowerCase(Locale.ROOT));

    /** Count-merges {@code amount} fish like {@code template} into its species list. */
    private static void add(Map<Item, List<Individual>> bySpecies, ItemStack template, int amount, Source source) {
        // Species are keyed by Item alone, so fish with different data share one species entry.
        List<Individual> fish = bySpecies.computeIfAbsent(template.getItem(), k -> new ArrayList<>());
        for (int i = 0; i < fish.size(); i++) {
            Individual e = fish.get(i);
            // Only entries from the same source merge, so one fish kind can appear twice: once
            // loose and once from a pile.
            if (e.source() == source && FishtasticItemData.isSameItemSameData(e.fish(), template)) {
                fish.set(i, new Individual(e.fish(), e.count() + amount, source));
                return;
            }
        }
        // The stored stack is a single-count copy; the count lives in the Individual, which keeps
        // it apart from the inventory stack.
        fish.add(new Individual(template.copyWithCount(1), amount, source));
    }

    /** Search match: lowercased substring over the species' display name. */
    public static boolean matches(Species species, String query) {
        // A blank or whitespace-only query matches every species.
        String q = query.trim().toLowerCase(Locale.ROOT);
        return q.isEmpty() || species.name().toLowerCase(Locale.ROOT).contains(q);
    }
}
