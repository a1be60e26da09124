package grill24.fishtastic.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import grill24.fishtastic.companion.CompanionGroups;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** How a species swarms in a tank: whether, and how, it uses shelters. */
public record SwarmConfig(Optional<Shelter> shelter) {
    /**
     * Used when the species has no fish profile or its profile sets no swarm: no shelter.
     */
    public static final SwarmConfig DEFAULT = new SwarmConfig(Optional.empty());
    public static final Codec<SwarmConfig> CODEC = RecordCodecBuilder.create(i -> i.group(
            Shelter.CODEC.optionalFieldOf("shelter").forGetter(SwarmConfig::shelter)
    ).apply(i, SwarmConfig::new));

    /** The swarm settings of the stack's species, from its fish profile, or {@link #DEFAULT}. */
    public static SwarmConfig resolve(ItemStack stack, Level level) {
        // A missing profile and a profile without swarm settings both fall back to DEFAULT.
        return CompanionGroups.profileOf(level.registryAccess(), stack)
                .flatMap(FishProfile::swarm)
                .orElse(DEFAULT);
    }

    public enum Shelter implements StringRepresentable {
        VISITOR,
        SKITTISH,
        LURKER;

        public static final Codec<Shelter> CODEC = StringRepresentable.fromEnum(Shelter::values);

        @Override
        public String getSerializedName() {
            // Saved as the lower-case constant name, e.g. LURKER is written "lurker". Renaming a
            // constant changes what existing data decodes to.
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
