/*
 * Keeps per-level fishing state in the world's saved data: a depletion ledger of which members of
 * each visit were caught, a weather log, and an in-memory list of live schools with their members.
 * Only the ledger and the weather log pass through CODEC, so schools and the lazily built manager
 * exist only while this object is in memory. Every method that changes the ledger or the weather
 * log calls setDirty when it changes something, so the storage writes the data back. School and
 * member setters are package-private, so only code in this package changes live state. Quality is
 * never stored; qualityOf recomputes it from each member's reward seed.
 */
package grill24.fishtastic.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.component.FishQuality;
import grill24.fishtastic.data.FishMoonPhase;
import grill24.fishtastic.data.FishProfile;
import grill24.fishtastic.ecology.VisitDerivation;
import grill24.fishtastic.ecology.VisitId;
import grill24.fishtastic.ecology.VisitWeatherLog;
import grill24.fishtastic.item.FishtasticFishItem;
import grill24.fishtastic.school.VisitShape;
import grill24.fishtastic.util.Ids;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jetbrains.annotations.Nullable;

public final class FishSchoolSavedData extends SavedData {
    /**
     * Lifecycle of a whole school, serialized as the lower-case constant name, so DEPARTING is
     * written as "departing".
     */
    public enum SchoolState implements StringRepresentable {
        ACTIVE,
        DEPARTING;

        /**
         * fromEnum matches text against getSerializedName, so changing the lower-casing changes
         * which saved strings decode.
         */
        public static final Codec<SchoolState> CODEC = StringRepresentable.fromEnum(SchoolState::values);

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the lower-casing independent of the server's default locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Per-fish state, serialized with the same lower-case naming scheme as SchoolState.
     */
    public enum MemberState implements StringRepresentable {
        AVAILABLE,
        APPROACHING,
        BITE_READY,
        IN_SESSION,
        RECOVERING,
        DEPARTING,
        CAUGHT,
        DEPARTED;

        public static final Codec<MemberState> CODEC = StringRepresentable.fromEnum(MemberState::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * World-space point plus facing yaw.
     */
    public record Position(double x, double y, double z, float yaw) {
        public static Position at(BlockPos pos) {
            // Centres the point in the block: BlockPos(3, 64, -2) gives (3.5, 64.5, -1.5) with yaw
            // 0.
            return new Position(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 0.0F);
        }
    }

    /**
     * Environment a school formed under; snapshot fills zones with sorted serialized names.
     */
    public record FormationSnapshot(
            Identifier biome,
            FishProfile.TimeOfDay timeOfDay,
            FishProfile.WeatherCondition weather,
            FishMoonPhase moon,
            List<String> zones
    ) {
    }

    /**
     * Ties a member to a player's hook; this class only carries the session and target fields and
     * never reads them.
     */
    public record Reservation(
            UUID playerId,
            UUID hookId,
            long startedAt,
            long leaseUntil,
            int sessionId,
            int targetIndex
    ) {
    }

    /**
     * A fish's state: immutable identity fields (id, reward seed, index, departure time) plus the mutable
     * position, timers, bite state and reservation.
     */
    public static final class Member {
        private final UUID id;
        private final long rewardSeed;
        /** Index within the school; -1 for members not derived from a visit. */
        private final int index;
        /** Departure time of a derived member; -1 for members not derived from a visit. */
        private final long departAt;
        /**
         * The constructor does not set it, so it starts at 0 until setFadeUntil runs.
         */
        private long fadeUntil;
        private Position position;
        private long recoveryUntil;
        private MemberState state;
        /**
         * Null when no hook holds the member.
         */
        private @Nullable Reservation reservation;

        private Member(
                UUID id,
                long rewardSeed,
                int index,
                long departAt,
                Position position,
                long recoveryUntil,
                MemberState state,
                Optional<Reservation> reservation
        ) {
            this.id = id;
            this.rewardSeed = rewardSeed;
            this.index = index;
            this.departAt = departAt;
            this.position = position;
            this.recoveryUntil = recoveryUntil;
            this.state = state;
            // An empty Optional becomes null, which reservation() then returns as is.
            this.reservation = reservation.orElse(null);
        }

        public UUID id() {
            return id;
        }

        public long rewardSeed() {
            return rewardSeed;
        }

        /** Index within the school; -1 for members not derived from a visit. */
        public int index() {
            return index;
        }

        /** Departure time of a derived member. */
        public long departAt() {
            return departAt;
        }

        public long fadeUntil() {
            return fadeUntil;
        }

        /** The fish's quality, recomputed from its deterministic seed (not a separate column). */
        public FishQuality.Quality quality() {
            return qualityOf(rewardSeed);
        }

        public Position position() {
            return position;
        }

        public long recoveryUntil() {
            return recoveryUntil;
        }

        public MemberState state() {
            return state;
        }

        public @Nullable Reservation reservation() {
            return reservation;
        }

        void setPosition(Position value) {
            position = value;
        }

        void setFadeUntil(long value) {
            fadeUntil = value;
        }

        void setRecoveryUntil(long value) {
            recoveryUntil = value;
        }

        void setState(MemberState value) {
            state = value;
        }

        /**
         * Accepts null to clear a reservation, as setMemberForTest can pass.
         */
        void setReservation(Reservation value) {
            reservation = value;
        }
    }

    /** A school of fish: fixed identity and formation plus mutable timing and state. */
    public static final class School {
        private final UUID id;
        /** Identity of the derived visit (non-null on derived schools; null on constructed test fixtures). */
        private final @Nullable VisitId visitId;
        private final Identifier species;
        private final BlockPos anchor;
        private final long createdAt;
        private final FormationSnapshot formation;
        private final VisitShape shape;
        private final List<Member> members;

        /**
         * activeUntil is fixed at construction; departureUntil and nextSurfaceJumpAt start at 0 in
         * both factories and change only through their setters.
         */
        private long activeUntil;
        private long departureUntil;
        private SchoolState state;
        /** When the school's next surface jump fires. */
        private long nextSurfaceJumpAt;
        // Survivorship counts (derived schools only).
        private int departedAtReveal;
        /**
         * Assigned only by derivedSchool, so they stay 0 on schools built by newSchool.
         */
        private int caughtAtReveal;

        private School(
                UUID id,
                @Nullable VisitId visitId,
                Identifier species,
                BlockPos anchor,
                long createdAt,
                long activeUntil,
                long departureUntil,
                SchoolState state,
                FormationSnapshot formation,
                VisitShape shape,
                List<Member> members,
                long nextSurfaceJumpAt
        ) {
            this.id = id;
            this.visitId = visitId;
            this.species = species;
            this.anchor = anchor;
            this.createdAt = createdAt;
            this.activeUntil = activeUntil;
            this.departureUntil = departureUntil;
            this.state = state;
            this.formation = formation;
            this.shape = shape;
            // Copies the caller's list so later edits to it do not add or drop members; members()
            // then hands out this internal list, so edits through that getter are live.
            this.members = new ArrayList<>(members);
            this.nextSurfaceJumpAt = nextSurfaceJumpAt;
        }

        public UUID id() {
            return id;
        }

        /** The derived visit of this school (null for fixture schools). */
        public @Nullable VisitId visitId() {
            return visitId;
        }

        public Identifier species() {
            return species;
        }

        public BlockPos anchor() {
            return anchor;
        }

        public long createdAt() {
            return createdAt;
        }

        public long activeUntil() {
            return activeUntil;
        }

        public long departureUntil() {
            return departureUntil;
        }

        public SchoolState state() {
            return state;
        }

        public FormationSnapshot formation() {
            return formation;
        }

        public VisitShape shape() {
            return shape;
        }

        public List<Member> members() {
            // Returns the live list, not a copy.
            return members;
        }

        public long nextSurfaceJumpAt() {
            return nextSurfaceJumpAt;
        }

        /** Members that had departed at reveal time. */
        public int departedAtReveal() {
            return departedAtReveal;
        }

        /** Members that had been caught at reveal time. */
        public int caughtAtReveal() {
            return caughtAtReveal;
        }

        void setState(SchoolState value) {
            state = value;
        }

        void setDepartureUntil(long value) {
            departureUntil = value;
        }

        void setNextSurfaceJumpAt(long value) {
            nextSurfaceJumpAt = value;
        }
    }

    /**
     * Test input for one member; addSchoolForTest supplies a random id, index -1, departAt -1 and
     * recoveryUntil 0.
     */
    public record MemberFixture(
            long rewardSeed,
            Position position,
            MemberState state,
            @Nullable Reservation reservation
    ) {
        public @Nullable Reservation reservation() {
            return reservation;
        }
    }

    /**
     * Built only from chunk coordinates and window, so any two VisitIds that agree on those three
     * share one caught mask; record equality and hashing make it a map key.
     */
    private record LedgerKey(int chunkX, int chunkZ, long window) {
        static LedgerKey of(VisitId id) {
            return new LedgerKey(id.chunkX(), id.chunkZ(), id.window());
        }
    }

    /**
     * Caught members of one visit, keyed by chunk and window. Bit i set means member i was caught.
     */
    public record DepletionEntry(int chunkX, int chunkZ, long window, long caughtMask) {
        /**
         * The field names x, z, window and caught are the saved keys, so renaming them stops
         * existing saves from loading those values.
         */
        public static final Codec<DepletionEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("x").forGetter(DepletionEntry::chunkX),
                Codec.INT.fieldOf("z").forGetter(DepletionEntry::chunkZ),
                Codec.LONG.fieldOf("window").forGetter(DepletionEntry::window),
                Codec.LONG.fieldOf("caught").forGetter(DepletionEntry::caughtMask)
        ).apply(i, DepletionEntry::new));
    }

    /**
     * Both lists are optional with empty defaults, so saved data lacking either field still
     * decodes; on encode the getters supply the sorted ledger and the weather entries.
     */
    public static final Codec<FishSchoolSavedData> CODEC = RecordCodecBuilder.create(i -> i.group(
            DepletionEntry.CODEC.listOf().optionalFieldOf("depletion", List.of()).forGetter(FishSchoolSavedData::depletionEntries),
            VisitWeatherLog.Entry.CODEC.listOf().optionalFieldOf("weather", List.of()).forGetter(FishSchoolSavedData::weatherEntries)
    ).apply(i, FishSchoolSavedData::new));

    /**
     * computeIfAbsent builds an empty instance with the no-argument constructor when nothing is
     * stored, and uses CODEC when loading.
     */
    public static final SavedDataType<FishSchoolSavedData> TYPE = new SavedDataType<>(
            Ids.of("fishtastic", "fish_schools"),
            FishSchoolSavedData::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private final List<School> schools = new ArrayList<>();
    /**
     * Caught mask per visit key; the loading constructor skips entries whose mask is zero.
     */
    private final Map<LedgerKey, Long> depletion = new HashMap<>();
    /** Recorded weather samples by game time (see {@link VisitWeatherLog}). */
    private VisitWeatherLog weatherLog;
    /**
     * Transient and absent from CODEC; manager(level) builds it on first use.
     */
    private transient FishSchoolManager manager;
    private static final long QUALITY_SALT = 5882016106515719661L;

    public FishSchoolSavedData() {
        this(List.of(), List.of());
    }

    private FishSchoolSavedData(List<DepletionEntry> depletion, List<VisitWeatherLog.Entry> weather) {
        this.weatherLog = new VisitWeatherLog(weather);
        for (DepletionEntry entry : depletion) {
            // Zero masks are dropped and duplicate keys are ORed together, so two entries for one
            // key with masks 0b01 and 0b10 load as 0b11.
            if (entry.caughtMask() != 0L) {
                this.depletion.merge(new LedgerKey(entry.chunkX(), entry.chunkZ(), entry.window()),
                        entry.caughtMask(), (a, b) -> a | b);
            }
        }
    }

    public static FishSchoolSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    FishSchoolManager manager(ServerLevel level) {
        // Created once and cached, so later calls return it even when given a different level.
        if (manager == null) {
            manager = new FishSchoolManager(level);
        }

        return manager;
    }

    List<School> schools() {
        return schools;
    }

    public School addSchoolForTest(
            Identifier species,
            BlockPos anchor,
            long createdAt,
            long activeUntil,
            FormationSnapshot formation,
            List<MemberFixture> fixtures
    ) {
        List<Member> members = new ArrayList<>(fixtures.size());
        for (MemberFixture fixture : fixtures) {
            // Fixture members get fresh random ids and the same index -1 and departAt -1 as
            // newMember, plus recoveryUntil 0 and the fixture's own state and reservation.
            members.add(new Member(
                    UUID.randomUUID(),
                    fixture.rewardSeed(),
                    -1,
                    -1L,
                    fixture.position(),
                    0L,
                    fixture.state(),
                    Optional.ofNullable(fixture.reservation())
            ));
        }

        // newSchool leaves visitId null and the shape is always VisitShape.SCHOOL for fixtures.
        School school = newSchool(species, anchor, createdAt, activeUntil, formation, VisitShape.SCHOOL, members);
        addSchool(school);
        return school;
    }

    public void setMemberForTest(Member member, MemberState state, @Nullable Reservation reservation) {
        // Compares by identity, not equals, so only the exact Member object held by some school
        // passes.
        boolean owned = schools.stream()
                .flatMap(school -> school.members().stream())
                .anyMatch(candidate -> candidate == member);
        if (!owned) {
            throw new IllegalArgumentException("Member does not belong to this fish school data");
        }

        member.setState(state);
        member.setReservation(reservation);
    }

    public List<School> schoolsForTest() {
        // An immutable copy of the list; the School objects in it are the live ones.
        return List.copyOf(schools);
    }

    void addSchool(School school) {
        schools.add(school);
    }

    void removeSchool(School school) {
        // School does not override equals, so removal matches the exact object only.
        schools.remove(school);
    }

    /** Bit i set means member i of the visit was caught. */
    public long caughtMask(VisitId id) {
        // Visits with no entry read as 0, meaning no member caught.
        return depletion.getOrDefault(LedgerKey.of(id), 0L);
    }

    /** Marks a member of the visit as caught; indices outside 0..63 are ignored. */
    public void markCaught(VisitId id, int member) {
        // Rejected indices return before the merge, so the ledger is neither changed nor marked
        // dirty.
        if (member < 0 || member >= VisitDerivation.MAX_TRACKED_MEMBERS) {
            return;
        }

        // ORs the member's bit into the existing mask: marking member 3 on mask 0b0001 gives
        // 0b1001, and marking an already caught member leaves the mask unchanged.
        depletion.merge(LedgerKey.of(id), 1L << member, (a, b) -> a | b);
        setDirty();
    }

    /** Removes ledger entries matching {@code ended}; returns how many were removed. */
    int pruneDepletion(Predicate<DepletionEntry> ended) {
        // Size is taken first so the difference is the number of removed keys.
        int before = depletion.size();
        // The predicate sees each key and mask rebuilt as a DepletionEntry; removeIf reports
        // whether anything went, so setDirty runs only on a real change.
        if (depletion.entrySet().removeIf(e -> ended.test(entry(e)))) {
            setDirty();
        }

        return before - depletion.size();
    }

    int depletionSize() {
        return depletion.size();
    }

    private static DepletionEntry entry(Map.Entry<LedgerKey, Long> e) {
        return new DepletionEntry(e.getKey().chunkX(), e.getKey().chunkZ(), e.getKey().window(), e.getValue());
    }

    private List<DepletionEntry> depletionEntries() {
        List<DepletionEntry> out = new ArrayList<>(depletion.size());
        for (Map.Entry<LedgerKey, Long> e : depletion.entrySet()) {
            out.add(entry(e));
        }

        // HashMap order is unspecified, so sorting by chunkX, then chunkZ, then window gives the
        // saved list a stable order.
        out.sort(Comparator.comparingInt(DepletionEntry::chunkX)
                .thenComparingInt(DepletionEntry::chunkZ)
                .thenComparingLong(DepletionEntry::window));
        return out;
    }

    public List<DepletionEntry> depletionForTest() {
        return depletionEntries();
    }

    /** The recorded weather entries. */
    public List<VisitWeatherLog.Entry> weatherEntries() {
        return weatherLog.entries();
    }

    /** The weather at {@code gameTime}, using {@code current} where nothing is recorded (see {@link VisitWeatherLog}). */
    public VisitWeatherLog.Sample weatherAt(long gameTime, VisitWeatherLog.State current) {
        return weatherLog.at(gameTime, current);
    }

    /** Records a weather state at {@code gameTime}. */
    public void recordWeather(long gameTime, VisitWeatherLog.State state) {
        // record reports whether the log changed, and only then is the data marked dirty.
        if (weatherLog.record(gameTime, state)) {
            setDirty();
        }
    }

    /** Prunes weather entries before {@code cutoff}; returns how many were removed. */
    public int pruneWeather(long cutoff) {
        int removed = weatherLog.prune(cutoff);
        if (removed != 0) {
            setDirty();
        }

        return removed;
    }

    /** Test seam: replaces the recorded weather. */
    public void replaceWeatherForTest(List<VisitWeatherLog.Entry> entries) {
        // Replaces the whole log and marks dirty even when the entries are unchanged.
        this.weatherLog = new VisitWeatherLog(entries);
        setDirty();
    }

    /**
     * The fish quality for a catch, recomputed from its deterministic reward seed (not a stored quality column).
     */
    public static FishQuality.Quality qualityOf(long rewardSeed) {
        // Seeds a fresh RandomSource with the reward seed XOR QUALITY_SALT, so each call with the
        // same seed starts the same random sequence.
        return FishtasticFishItem.sampleRandomQuality(RandomSource.create(rewardSeed ^ QUALITY_SALT));
    }

    /** Standalone available member, not derived from a visit. */
    static Member newMember(long seed, Position position) {
        // Index -1 and departAt -1 mark a member not derived from a visit; it starts AVAILABLE
        // with no reservation and a random id.
        return new Member(UUID.randomUUID(), seed, -1, -1L, position, 0L,
                MemberState.AVAILABLE, Optional.empty());
    }

    /** Member of a derived school, with its index and departure time. */
    static Member derivedMember(UUID id, int index, long seed, long departAt, Position position) {
        // Unlike newMember, the caller supplies the id, so a derived member's id is whatever the
        // derivation chose.
        return new Member(id, seed, index, departAt, position, 0L, MemberState.AVAILABLE, Optional.empty());
    }

    static School newSchool(
            Identifier species,
            BlockPos anchor,
            long createdAt,
            long activeUntil,
            FormationSnapshot formation,
            VisitShape shape,
            List<Member> members
    ) {
        // Random id, null visitId, departureUntil and nextSurfaceJumpAt at 0, state ACTIVE.
        return new School(UUID.randomUUID(), null, species, anchor, createdAt, activeUntil, 0L,
                SchoolState.ACTIVE, formation, shape, members, 0L);
    }

    /** Derived school: identity-stamped with its visit and carrying its survivorship counts. */
    static School derivedSchool(
            UUID id,
            VisitId visitId,
            Identifier species,
            BlockPos anchor,
            long createdAt,
            long activeUntil,
            FormationSnapshot formation,
            VisitShape shape,
            List<Member> members,
            int departedAtReveal,
            int caughtAtReveal
    ) {
        // The constructor takes no reveal counts, so they are assigned on the new object before it
        // is returned.
        School school = new School(id, visitId, species, anchor, createdAt, activeUntil, 0L,
                SchoolState.ACTIVE, formation, shape, members, 0L);
        school.departedAtReveal = departedAtReveal;
        school.caughtAtReveal = caughtAtReveal;
        return school;
    }

    public static FormationSnapshot snapshot(FishingPoolResolver.EnvironmentContext env) {
        // A biome holder with no registry key falls back to the id Fishtastic.id builds from
        // "unknown_biome".
        Identifier biome = env.biome().unwrapKey()
                .map(key -> key.identifier())
                .orElse(Fishtastic.id("unknown_biome"));
        return new FormationSnapshot(
                biome,
                env.timeOfDay(),
                env.weather(),
                env.moonPhase(),
                env.zones().stream().map(zone -> zone.getSerializedName()).sorted().toList()
        );
    }
}
