package grill24.fishtastic.data;

import com.mojang.serialization.Codec;

import grill24.fishtastic.ecology.VisitDerivation;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;

/** The eight moon phases, in the order the nights cycle through them, starting at the full moon. */
public enum FishMoonPhase implements StringRepresentable {
    FULL_MOON,
    WANING_GIBBOUS,
    THIRD_QUARTER,
    WANING_CRESCENT,
    NEW_MOON,
    WAXING_CRESCENT,
    FIRST_QUARTER,
    WAXING_GIBBOUS;

    public static final Codec<FishMoonPhase> CODEC = StringRepresentable.fromEnum(FishMoonPhase::values);

    /**
     * Cached once, since values() copies the array on every call.
     */
    private static final FishMoonPhase[] BY_INDEX = values();

    public int index() {
        // The index is the ordinal, so the constants must stay in cycle order.
        return ordinal();
    }

    /** The phase of index {@code 0..7}. */
    public static FishMoonPhase fromIndex(int index) {
        // Any int wraps into range: 8 gives FULL_MOON, -1 gives WAXING_GIBBOUS.
        return BY_INDEX[Math.floorMod(index, BY_INDEX.length)];
    }

    /** The phase tonight: one phase per day of the overworld clock. */
    public static FishMoonPhase at(Level level, BlockPos pos) {
        return fromIndex(VisitDerivation.moonPhaseIndex(level.getOverworldClockTime()));
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
