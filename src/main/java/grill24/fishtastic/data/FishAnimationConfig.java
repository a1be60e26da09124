/*
 * Decodes a species' pose by reading the "type" string as a Kind and then passing the remaining
 * fields to that Kind's map codec. Encoding goes the other way through kind(). Each record reports
 * its own Kind, and each Kind carries the codec that builds that record, so a new variant needs a
 * record, a permits entry and a Kind constant together. Of the variants with a bob_amplitude, only
 * horizontal_swim may leave it out.
 */
package grill24.fishtastic.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** How a species moves and sits when drawn, chosen in data by {@code "type"}. */
public sealed interface FishAnimationConfig
        permits FishAnimationConfig.HorizontalSwim, FishAnimationConfig.BellyDown, FishAnimationConfig.UprightFloat,
        FishAnimationConfig.FloorSit, FishAnimationConfig.UprightSit, FishAnimationConfig.Planted {

    /**
     * dispatch places the variant's fields beside "type", for example
     * {"type":"planted","base_x":0.2}.
     */
    Codec<FishAnimationConfig> CODEC = Kind.CODEC.dispatch("type", FishAnimationConfig::kind, Kind::codec);

    /**
     * Must return the Kind whose codec builds this record; otherwise encoding would write the
     * wrong fields.
     */
    Kind kind();

    /** Swims level, bobbing by {@code bobAmplitude}. */
    record HorizontalSwim(float bobAmplitude) implements FishAnimationConfig {
        /**
         * Also the source of the default amplitude the codec fills in.
         */
        public static final HorizontalSwim DEFAULT = new HorizontalSwim(0.05F);

        @Override
        public Kind kind() {
            return Kind.HORIZONTAL_SWIM;
        }
    }

    /** Glides belly down, bobbing by {@code bobAmplitude}. */
    record BellyDown(float bobAmplitude) implements FishAnimationConfig {
        @Override
        public Kind kind() {
            return Kind.BELLY_DOWN;
        }
    }

    /** Floats upright, bobbing by {@code bobAmplitude}. */
    record UprightFloat(float bobAmplitude) implements FishAnimationConfig {
        @Override
        public Kind kind() {
            return Kind.UPRIGHT_FLOAT;
        }
    }

    /** Sits on the floor. */
    record FloorSit() implements FishAnimationConfig {
        @Override
        public Kind kind() {
            return Kind.FLOOR_SIT;
        }
    }

    /** Sits upright on the floor. */
    record UprightSit() implements FishAnimationConfig {
        @Override
        public Kind kind() {
            return Kind.UPRIGHT_SIT;
        }
    }

    /** Rooted in the floor, its base offset by {@code baseX}. */
    record Planted(float baseX) implements FishAnimationConfig {
        @Override
        public Kind kind() {
            return Kind.PLANTED;
        }
    }

    /** The {@code "type"} names of the variants. */
    enum Kind implements StringRepresentable {
        /**
         * bob_amplitude is optional here and defaults to 0.05 from DEFAULT.
         */
        HORIZONTAL_SWIM(RecordCodecBuilder.<HorizontalSwim>mapCodec(i -> i.group(
                Codec.FLOAT.optionalFieldOf("bob_amplitude", HorizontalSwim.DEFAULT.bobAmplitude())
                        .forGetter(HorizontalSwim::bobAmplitude)).apply(i, HorizontalSwim::new))),
        /**
         * Required here: a belly_down entry without bob_amplitude fails to decode.
         */
        BELLY_DOWN(RecordCodecBuilder.<BellyDown>mapCodec(i -> i.group(
                Codec.FLOAT.fieldOf("bob_amplitude").forGetter(BellyDown::bobAmplitude)).apply(i, BellyDown::new))),
        UPRIGHT_FLOAT(RecordCodecBuilder.<UprightFloat>mapCodec(i -> i.group(
                Codec.FLOAT.fieldOf("bob_amplitude").forGetter(UprightFloat::bobAmplitude)).apply(i, UprightFloat::new))),
        /**
         * Unit codecs read no fields and always decode to this one instance.
         */
        FLOOR_SIT(MapCodec.unit(new FloorSit())),
        UPRIGHT_SIT(MapCodec.unit(new UprightSit())),
        /**
         * base_x is required.
         */
        PLANTED(RecordCodecBuilder.<Planted>mapCodec(i -> i.group(
                Codec.FLOAT.fieldOf("base_x").forGetter(Planted::baseX)).apply(i, Planted::new)));

        /**
         * Type names are the lower-case constant names, for example floor_sit.
         */
        static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        /**
         * Typed to the interface, so one dispatch field can decode any variant.
         */
        private final MapCodec<? extends FishAnimationConfig> codec;

        Kind(MapCodec<? extends FishAnimationConfig> codec) {
            this.codec = codec;
        }

        MapCodec<? extends FishAnimationConfig> codec() {
            return codec;
        }

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps names such as horizontal_swim the same in every locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
