/*
 * Registers the fish tank block with its block item, a plain borderless glass, and one borderless
 * stained glass per dye colour, and finds the game's stained glass for a colour. Mod ids and
 * vanilla ids come from the same lowercase colour name, so each colour maps to a matching pair.
 * For example, LIGHT_BLUE gives "light_blue", so the mod registers
 * borderless_light_blue_stained_glass and looks up minecraft:light_blue_stained_glass.
 */
package grill24.fishtastic;

import grill24.fishtastic.architectury.RegistrationApiSided;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;

/** The mod's blocks. */
public final class FishtasticBlocks {
    public static Holder<Block> FISH_TANK;
    /** Glass that tanks show in place of glass when the player chose borderless glass. */
    public static Holder<Block> BORDERLESS_GLASS;
    /**
     * Empty until registerBlocks fills it; EnumMap keeps the colours in declaration order.
     */
    public static final Map<DyeColor, Holder<Block>> BORDERLESS_STAINED_GLASS = new EnumMap<>(DyeColor.class);

    private FishtasticBlocks() {
    }

    public static void registerBlocks() {
        FISH_TANK = RegistrationApiSided.getInstance().registerBlockWithItem("fish_tank", Block::new);
        BORDERLESS_GLASS = RegistrationApiSided.getInstance().register(Registries.BLOCK, "borderless_glass", Block::new);
        // One put per DyeColor value, so after this loop the map has an entry for every colour.
        for (DyeColor color : DyeColor.values()) {
            BORDERLESS_STAINED_GLASS.put(color, RegistrationApiSided.getInstance().register(Registries.BLOCK,
                    "borderless_" + name(color) + "_stained_glass", Block::new));
        }
    }

    /** The game's stained glass of this colour. */
    public static Block getVanillaStainedGlass(DyeColor color) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(name(color) + "_stained_glass"));
    }

    private static String name(DyeColor color) {
        // Locale.ROOT keeps the lowercase name the same whatever the JVM's default locale is, so
        // ids don't change with the user's language.
        return color.name().toLowerCase(Locale.ROOT);
    }
}
