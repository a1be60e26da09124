/*
 * Decodes a species' fishing and display data, and supplies the helpers that classify a place and
 * a moment: Zone.resolve for where, TimeOfDay.fromGameTime for when, and
 * WeatherCondition.fromLevel for weather. The record codec builds through decoded(), so a decoded
 * profile always holds a visit shape, even when the JSON had none. The optional lists default to
 * empty and the optional enums to NORMAL and CRAWL, while weight, zones and size are required.
 */
package grill24.fishtastic.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import grill24.fishtastic.school.VisitShape;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryCodecs;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * One species' data, keyed by the id of its fish item: where and when it bites and how often
 * ({@code weight} times the matching biome, time, weather and moon multipliers), its size, and how
 * it is drawn and grouped. Without a visit shape, the group size follows the weight.
 */
public record FishProfile(
        int weight,
        Set<Zone> zones,
        Size size,
        List<BiomeWeight> biomeWeights,
        List<TimeWeight> timeWeights,
        List<WeatherWeight> weatherWeights,
        List<MoonWeight> moonWeights,
        VisitShape visitShape,
        CruiseTier cruiseTier,
        float renderCalibration,
        Optional<FishAnimationConfig> animation,
        CompanionGait companionGait,
        Optional<CompanionGroupConfig> companionGroup,
        Optional<SwarmConfig> swarm) {

    /**
     * EnumSet.copyOf throws on an empty list, so an empty zones list becomes noneOf; duplicate
     * zones collapse and their order is lost. The visit_shape getter wraps the resolved shape in
     * Optional.of, so encoding always writes a shape, including a fallback the source file never
     * had.
     */
    public static final Codec<FishProfile> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("weight").forGetter(FishProfile::weight),
            Zone.CODEC.listOf().<Set<Zone>>xmap(list -> list.isEmpty() ? EnumSet.noneOf(Zone.class) : EnumSet.copyOf(list),
                    List::copyOf).fieldOf("zones").forGetter(FishProfile::zones),
            Size.CODEC.fieldOf("size").forGetter(FishProfile::size),
            BiomeWeight.CODEC.listOf().optionalFieldOf("biome_weights", List.of()).forGetter(FishProfile::biomeWeights),
            TimeWeight.CODEC.listOf().optionalFieldOf("time_weights", List.of()).forGetter(FishProfile::timeWeights),
            WeatherWeight.CODEC.listOf().optionalFieldOf("weather_weights", List.of()).forGetter(FishProfile::weatherWeights),
            MoonWeight.CODEC.listOf().optionalFieldOf("moon_weights", List.of()).forGetter(FishProfile::moonWeights),
            VisitShape.CODEC.optionalFieldOf("visit_shape").forGetter(p -> Optional.of(p.visitShape())),
            CruiseTier.CODEC.optionalFieldOf("cruise_tier", CruiseTier.NORMAL).forGetter(FishProfile::cruiseTier),
            Codec.FLOAT.optionalFieldOf("render_calibration", 1.0F).forGetter(FishProfile::renderCalibration),
            FishAnimationConfig.CODEC.optionalFieldOf("animation").forGetter(FishProfile::animation),
            CompanionGait.CODEC.optionalFieldOf("companion_gait", CompanionGait.CRAWL).forGetter(FishProfile::companionGait),
            CompanionGroupConfig.CODEC.optionalFieldOf("companion_group").forGetter(FishProfile::companionGroup),
            SwarmConfig.CODEC.optionalFieldOf("swarm").forGetter(FishProfile::swarm)
    ).apply(i, FishProfile::decoded));

    /** A decoded profile; without a visit shape, the group size follows the weight. */
    private static FishProfile decoded(int weight, Set<Zone> zones, Size size, List<BiomeWeight> biomeWeights,
            List<TimeWeight> timeWeights, List<WeatherWeight> weatherWeights, List<MoonWeight> moonWeights,
            Optional<VisitShape> visitShape, CruiseTier cruiseTier, float renderCalibration,
            Optional<FishAnimationConfig> animation, CompanionGait companionGait,
            Optional<CompanionGroupConfig> companionGroup, Optional<SwarmConfig> swarm) {
        // The fallback is computed only when visit_shape is absent, so only then does the weight
        // set the group size.
        return new FishProfile(weight, zones, size, biomeWeights, timeWeights, weatherWeights, moonWeights,
                visitShape.orElseGet(() -> VisitShape.fallback(weight)), cruiseTier, renderCalibration, animation,
                companionGait, companionGroup, swarm);
    }

    /** The kinds of water a fish lives in. */
    public enum Zone implements StringRepresentable {
        OCEAN,
        RIVER,
        DEEP_OCEAN,
        /**
         * Set by depth rather than by biome, so it combines with biome zones: a river 30 blocks
         * below sea level counts as both RIVER and CAVE.
         */
        CAVE,
        HIGH_ALTITUDE,
        /**
         * Exclusive: resolve returns it with no other zone.
         */
        NETHER;

        /**
         * Zone names in data are lower case, for example deep_ocean.
         */
        public static final Codec<Zone> CODEC = StringRepresentable.fromEnum(Zone::values);

        /** Blocks below sea level under which water counts as a cave. */
        private static final int CAVE_DEPTH = 20;
        /** Blocks above sea level over which water counts as high altitude. */
        private static final int HIGH_ALTITUDE_RISE = 40;

        /**
         * The zones of a place: the nether for nether biomes; otherwise its ocean, deep ocean and
         * river by biome, cave when well below sea level, and high altitude when well above it.
         */
        public static Set<Zone> resolve(Holder<Biome> biome, int y, int seaLevel) {
            // Starts empty, so a land biome at middling height resolves to no zones at all.
            Set<Zone> zones = EnumSet.noneOf(Zone.class);
            // Nether biomes return early, so depth and height never add CAVE or HIGH_ALTITUDE
            // there.
            if (biome.is(BiomeTags.IS_NETHER)) {
                zones.add(NETHER);
                return zones;
            }
            // Checking deep ocean first keeps a biome carrying both ocean tags from also getting
            // plain OCEAN.
            if (biome.is(BiomeTags.IS_DEEP_OCEAN)) zones.add(DEEP_OCEAN);
            else if (biome.is(BiomeTags.IS_OCEAN)) zones.add(OCEAN);
            // Checked separately from the ocean tags, so a biome tagged as both ocean and river
            // gets both zones.
            if (biome.is(BiomeTags.IS_RIVER)) zones.add(RIVER);
            // The comparisons are strict: with sea level 63, y 42 is a cave but y 43 is not, and y
            // 104 is high altitude but y 103 is not.
            if (y < seaLevel - CAVE_DEPTH) zones.add(CAVE);
            if (y > seaLevel + HIGH_ALTITUDE_RISE) zones.add(HIGH_ALTITUDE);
            return zones;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The parts of the day, by the overworld clock. */
    public enum TimeOfDay implements StringRepresentable {
        DAWN,
        DAY,
        DUSK,
        NIGHT;

        public static final Codec<TimeOfDay> CODEC = StringRepresentable.fromEnum(TimeOfDay::values);

        /** Dawn is 23000-1000, day 1000-12000, dusk 12000-13000 and night 13000-23000 of each day. */
        public static TimeOfDay fromGameTime(long clockTime) {
            // floorMod maps negative clock values into 0 to 23999; for example, -500 becomes
            // 23500, which is dawn.
            long t = Math.floorMod(clockTime, 24000L);
            // Dawn spans the wrap of the day, so both 23500 and 500 give DAWN.
            if (t >= 23000L || t < 1000L) return DAWN;
            // Reached only for 1000 to 11999.
            if (t < 12000L) return DAY;
            if (t < 13000L) return DUSK;
            // What remains here is 13000 to 22999.
            return NIGHT;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Weather is read for the whole level; the position does not affect the result.
     */
    public enum WeatherCondition implements StringRepresentable {
        CLEAR,
        RAIN,
        THUNDER;

        public static final Codec<WeatherCondition> CODEC = StringRepresentable.fromEnum(WeatherCondition::values);

        public static WeatherCondition fromLevel(Level level, BlockPos pos) {
            // Thunder takes precedence over rain when both are reported.
            return level.isThundering() ? THUNDER : level.isRaining() ? RAIN : CLEAR;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** How fast the fish cruises when ambient. */
    public enum CruiseTier implements StringRepresentable {
        /**
         * The only tier, and the value used when cruise_tier is absent.
         */
        NORMAL;

        public static final Codec<CruiseTier> CODEC = StringRepresentable.fromEnum(CruiseTier::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** How a grounded companion moves. */
    public enum CompanionGait implements StringRepresentable {
        /**
         * The value used when companion_gait is absent.
         */
        CRAWL,
        RIPPLE;

        public static final Codec<CompanionGait> CODEC = StringRepresentable.fromEnum(CompanionGait::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** How companions of this species group together. */
    public record CompanionGroupConfig(Formation formation) {
        /**
         * formation is required whenever companion_group is present.
         */
        public static final Codec<CompanionGroupConfig> CODEC = RecordCodecBuilder.create(i -> i.group(
                Formation.CODEC.fieldOf("formation").forGetter(CompanionGroupConfig::formation)
        ).apply(i, CompanionGroupConfig::new));

        public enum Formation implements StringRepresentable {
            CROWD,
            LINE;

            public static final Codec<Formation> CODEC = StringRepresentable.fromEnum(Formation::values);

            @Override
            public String getSerializedName() {
                return name().toLowerCase(Locale.ROOT);
            }
        }
    }

    /** Size in centimetres. */
    public record Size(float mean) {
        /**
         * The codec reads only the mean.
         */
        public static final Codec<Size> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.FLOAT.fieldOf("mean").forGetter(Size::mean)
        ).apply(i, Size::new));
    }

    /**
     * biome accepts a biome id, a list of ids or a #tag, and it resolves against the biome
     * registry, so decoding needs registry-aware ops.
     */
    public record BiomeWeight(HolderSet<Biome> biome, float multiplier) {
        public static final Codec<BiomeWeight> CODEC = RecordCodecBuilder.create(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biome").forGetter(BiomeWeight::biome),
                Codec.FLOAT.fieldOf("multiplier").forGetter(BiomeWeight::multiplier)
        ).apply(i, BiomeWeight::new));
    }

    /**
     * An entry applies only when the moment's TimeOfDay equals time; the list may name several
     * parts of the day.
     */
    public record TimeWeight(TimeOfDay time, float multiplier) {
        public static final Codec<TimeWeight> CODEC = RecordCodecBuilder.create(i -> i.group(
                TimeOfDay.CODEC.fieldOf("time").forGetter(TimeWeight::time),
                Codec.FLOAT.fieldOf("multiplier").forGetter(TimeWeight::multiplier)
        ).apply(i, TimeWeight::new));
    }

    /**
     * Matched against WeatherCondition.fromLevel, so the names are clear, rain and thunder.
     */
    public record WeatherWeight(WeatherCondition weather, float multiplier) {
        public static final Codec<WeatherWeight> CODEC = RecordCodecBuilder.create(i -> i.group(
                WeatherCondition.CODEC.fieldOf("weather").forGetter(WeatherWeight::weather),
                Codec.FLOAT.fieldOf("multiplier").forGetter(WeatherWeight::multiplier)
        ).apply(i, WeatherWeight::new));
    }

    /**
     * Phase names come from FishMoonPhase, for example full_moon.
     */
    public record MoonWeight(FishMoonPhase phase, float multiplier) {
        public static final Codec<MoonWeight> CODEC = RecordCodecBuilder.create(i -> i.group(
                FishMoonPhase.CODEC.fieldOf("phase").forGetter(MoonWeight::phase),
                Codec.FLOAT.fieldOf("multiplier").forGetter(MoonWeight::multiplier)
        ).apply(i, MoonWeight::new));
    }
}
