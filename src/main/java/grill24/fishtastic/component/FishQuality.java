package grill24.fishtastic.component;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** The quality of a caught fish. */
public final class FishQuality {
    private FishQuality() {
    }

    /** From worst to best; the ordinal is sent on the wire and indexes per-quality tables. */
    public enum Quality implements StringRepresentable {
        /**
         * Reordering, or inserting before existing constants, changes the ordinals sent and the
         * table rows they index.
         */
        COMMON,
        UNCOMMON,
        RARE,
        EPIC,
        LEGENDARY;

        public static final Codec<Quality> CODEC = StringRepresentable.fromEnum(Quality::values);

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the lowercasing the same in every locale; these names are what the
            // codec reads and writes.
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * The key ends in the lowercase name, e.g. quality.fishtastic.rare.
         */
        public Component getTranslatableName() {
            return Component.translatable("quality.fishtastic." + getSerializedName());
        }
    }
}
