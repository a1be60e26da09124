package grill24.fishtastic.client.ambient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.resources.Identifier;

/**
 * Visual representation sampling: which species a spawn shows, with the share
 * each representable species receives and the identities that were omitted.
 *
 * <p>Shares are hybrid-weighted: a blend of the raw weight share and the
 * square-root-flattened share, which tempers dominance without erasing it.
 * Pick probabilities are further divided by each species' mean group size.</p>
 *
 * <p>An identity the caller cannot represent is <em>omitted and named</em>
 * rather than silently replaced.</p>
 */
public final class VisualSampler {
    /** One candidate identity and its field weight. */
    public record Candidate(Identifier species, int weight) {
    }

    /** One species' place in the share table. */
    public record Entry(Identifier id, int weight, float rawShare, float flattenedShare, float share) {
        /** The identity as a resource-location string — the key the rest of the ambient runtime reads. */
        public String species() {
            return id.toString();
        }
    }

    private final List<Entry> entries;
    private final List<String> omitted;
    /** Cumulative pick distribution, ordered like {@code entries}. */
    private final double[] cumulative;

    private VisualSampler(List<Entry> entries, List<String> omitted, double[] cumulative) {
        this.entries = List.copyOf(entries);
        this.omitted = List.copyOf(omitted);
        this.cumulative = cumulative;
    }

    public static VisualSampler build(List<Candidate> candidates, Predicate<Identifier> representable) {
        // Every species counts as a group size of 1, so no renormalisation happens.
        return build(candidates, representable, id -> 1.0);
    }

    public static VisualSampler build(List<Candidate> candidates, Predicate<Identifier> representable,
            ToDoubleFunction<Identifier> meanGroupSize) {
        List<Candidate> kept = new ArrayList<>(candidates.size());
        List<String> omitted = new ArrayList<>(0);
        for (Candidate candidate : candidates) {
            if (representable.test(candidate.species())) {
                kept.add(candidate);
            } else {
                omitted.add(candidate.species().toString());
            }
        }
        long totalWeight = 0L;
        double totalRoot = 0.0;
        for (Candidate candidate : kept) {
            // Weights below 1, including zero and negative, count as 1, so every kept species has
            // a nonzero chance and totals stay positive.
            int weight = Math.max(1, candidate.weight());
            totalWeight += weight;
            totalRoot += Math.sqrt(weight);
        }
        List<Entry> entries = new ArrayList<>(kept.size());
        double[] cumulative = new double[kept.size()];
        double accumulated = 0.0;
        boolean grouped = false;
        for (int i = 0; i < kept.size(); i++) {
            Candidate candidate = kept.get(i);
            int weight = Math.max(1, candidate.weight());
            double raw = (double) weight / totalWeight;
            // Guards an empty kept list; with any entry totalRoot is at least 1.
            double flattened = totalRoot == 0.0 ? 0.0 : Math.sqrt(weight) / totalRoot;
            // Example: weights 9 and 1 give raw 0.9/0.1 and flattened 0.75/0.25, so shares are
            // 0.8625 and 0.1375.
            float share = (float) (0.75 * raw + 0.25 * flattened);
            // Species that spawn in groups are picked less often per spawn.
            double size = Math.max(1.0, meanGroupSize.applyAsDouble(candidate.species()));
            if (size != 1.0) {
                grouped = true;
            }
            // Dividing by group size makes the pick chance per spawn lower while fish shown stays
            // near the share.
            accumulated += size == 1.0 ? share : share / size;
            cumulative[i] = accumulated;
            entries.add(new Entry(candidate.species(), weight, (float) raw, (float) flattened, share));
        }
        // Without grouping the shares already sum to about 1, so only a grouped table is rescaled;
        // the last cumulative value then becomes 1.
        if (grouped && accumulated > 0.0) {
            for (int i = 0; i < cumulative.length; i++) {
                cumulative[i] /= accumulated;
            }
        }
        return new VisualSampler(entries, omitted, cumulative);
    }

    public String sample(AmbientRandom random) {
        return entries.isEmpty() ? null : sampleAt(random.nextDouble());
    }

    /** Picks the first entry whose cumulative share exceeds {@code u}; past the end, the last entry. */
    public String sampleAt(double u) {
        if (entries.isEmpty()) {
            return null;
        }
        int lo = 0;
        int hi = cumulative.length - 1;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            // Binary search for the first cumulative value strictly above u.
            if (cumulative[mid] > u) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        // If u is at or past the last cumulative value, as from float rounding, the last entry is
        // returned instead of none.
        return entries.get(u >= cumulative[lo] ? entries.size() - 1 : lo).species();
    }

    public List<Entry> entries() {
        return entries;
    }

    public List<String> omitted() {
        return omitted;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    public boolean contains(String species) {
        for (Entry entry : entries) {
            if (entry.species().equals(species)) {
                return true;
            }
        }
        return false;
    }

    public float shareOf(String species) {
        for (Entry entry : entries) {
            if (entry.species().equals(species)) {
                return entry.share();
            }
        }
        return 0.0F;
    }
}
