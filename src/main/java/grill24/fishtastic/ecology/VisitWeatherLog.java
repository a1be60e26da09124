package grill24.fishtastic.ecology;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.util.StringRepresentable;

/**
 * A weather timeline of change-records: {@code (gameTime, state)} pairs at strictly ascending times,
 * each state holding until the next entry. Recording appends only on change, and {@link #prune}
 * keeps the last entry at or before the cutoff so later queries still find the state that held.
 */
public final class VisitWeatherLog {

    public enum State implements StringRepresentable {
        CLEAR,
        RAIN,
        THUNDER;

        public static final Codec<State> CODEC = StringRepresentable.fromEnum(State::values);

        /** THUNDER takes precedence over RAIN. */
        public static State fromFlags(boolean raining, boolean thundering) {
            return thundering ? THUNDER : (raining ? RAIN : CLEAR);
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** One change-record: the weather becomes {@code state} at {@code gameTime} and holds until the next entry. */
    public record Entry(long gameTime, State state) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("tick").forGetter(Entry::gameTime),
                State.CODEC.fieldOf("state").forGetter(Entry::state)
        ).apply(i, Entry::new));

        public Entry {
            Objects.requireNonNull(state);
        }
    }

    /**
     * The weather at a moment: the logged state, or with {@code fallback} set, the supplied current
     * state because no entry lay at or before that moment.
     */
    public record Sample(State state, boolean fallback) {
    }

    /** Sorted ascending, each entry's state differing from its predecessor. */
    private final List<Entry> entries = new ArrayList<>();

    public VisitWeatherLog() {
    }

    /** Restores persisted entries, re-establishing the invariants (sorted, no no-op entries). */
    public VisitWeatherLog(List<Entry> saved) {
        // Entries are sorted by time before replay, so record never rewinds on valid saved data.
        // Redundant repeated states collapse.
        saved.stream()
                .sorted(Comparator.comparingLong(Entry::gameTime))
                .forEach(entry -> record(entry.gameTime(), entry.state()));
    }

    /**
     * Observes the weather at {@code gameTime}. Entries later than {@code gameTime} are dropped first;
     * then an entry is appended on change, replacing one already at the same tick. Returns true if the
     * list changed.
     */
    public boolean record(long gameTime, State state) {
        Objects.requireNonNull(state);
        boolean rewound = false;
        // A time earlier than the last entry means the log rewinds. Later entries are discarded
        // before the new observation applies.
        while (!entries.isEmpty() && entries.get(entries.size() - 1).gameTime() > gameTime) {
            entries.remove(entries.size() - 1);
            rewound = true;
        }
        if (!entries.isEmpty()) {
            Entry last = entries.get(entries.size() - 1);
            if (last.state() == state) {
                // No change in state: nothing to append.
                return rewound;
            }
            if (gameTime == last.gameTime()) {
                // Same-tick reversal: the later observation supersedes the earlier one.
                entries.remove(entries.size() - 1);
                rewound = true;
            }
        }
        // After a same-tick entry is removed, the one before may already hold this state.
        // Appending then would create a no-op entry.
        if (!entries.isEmpty() && entries.get(entries.size() - 1).state() == state) {
            return rewound;
        }
        entries.add(new Entry(gameTime, state));
        return true;
    }

    /**
     * The state holding at {@code gameTime}: the last change-record at or before it, else
     * {@code current} marked as a fallback.
     */
    public Sample at(long gameTime, State current) {
        int anchor = anchor(gameTime);
        return anchor < 0 ? new Sample(current, true) : new Sample(entries.get(anchor).state(), false);
    }

    /**
     * Drops every entry before the last one at or before {@code cutoff}, keeping that one as the
     * anchor. Returns the number of entries removed.
     */
    public int prune(long cutoff) {
        int anchor = anchor(cutoff);
        // An anchor of 0 or -1 leaves nothing before it to drop. The anchor entry itself is always
        // kept, so at(cutoff) still finds its state.
        if (anchor <= 0) {
            return 0;
        }
        entries.subList(0, anchor).clear();
        return anchor;
    }

    /** An immutable copy of the entry list. */
    public List<Entry> entries() {
        return List.copyOf(entries);
    }

    /** Index of the last entry at-or-before {@code gameTime} (-1 when none). */
    private int anchor(long gameTime) {
        int low = 0;
        int high = entries.size() - 1;
        int found = -1;
        while (low <= high) {
            // An unsigned shift keeps the midpoint non-negative even if low + high overflowed.
            int mid = (low + high) >>> 1;
            if (entries.get(mid).gameTime() <= gameTime) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return found;
    }
}
