package grill24.fishtastic.client.renderer;

import grill24.fishtastic.FishtasticBlocks;
import grill24.fishtastic.client.FishtasticClientConfig;
import grill24.fishtastic.component.FishTankMaterials;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Client-side visual override for fish-tank glass: maps the tank's glass block to its
 * borderless twin at render time, so tank views show frameless panes.
 *
 * <p>The config ({@link FishtasticClientConfig#isTankBorderlessGlass()}) is read on every
 * call, so a change takes effect immediately.
 */
public final class TankGlassDisplay {

    /** Lazily built identity map vanilla glass → borderless twin; null until first use. */
    private static volatile Map<Block, Block> borderless;

    /**
     * The glass block to <em>render</em> in place of {@code glass}. Returns {@code glass}
     * unchanged when there is no twin, or when the borderless config is off.
     */
    public static Block displayed(Block glass) {
        // The config is checked before the mapping so the map is never built while the option is
        // off.
        if (!FishtasticClientConfig.isTankBorderlessGlass()) return glass;
        return mapping().getOrDefault(glass, glass);
    }

    /**
     * Materials-level twin of {@link #displayed(Block)}: returns {@code materials} unchanged
     * when the glass is not swapped, otherwise a copy with the displayed glass.
     */
    public static FishTankMaterials displayed(FishTankMaterials materials) {
        Block glass = displayed(materials.glass());
        // The identity comparison returns the same materials object when nothing changed, avoiding
        // a copy.
        return glass == materials.glass()
                ? materials
                : new FishTankMaterials(materials.frame(), materials.sand(), glass);
    }

    /** Applies the borderless override and, on change, forces a level-wide re-bake so
     * already-meshed tank chunks show it immediately. */
    public static void set(boolean enabled) {
        boolean previous = FishtasticClientConfig.isTankBorderlessGlass();
        FishtasticClientConfig.setTankBorderlessGlass(enabled);
        Minecraft mc = Minecraft.getInstance();
        // A re-bake only runs on an actual change and when a level is loaded.
        if (enabled != previous && mc.level != null) {
            mc.levelRenderer.allChanged();
        }
    }

    private static Map<Block, Block> mapping() {
        // The field is read once into a local; two threads may both build the map, but each builds
        // the same contents and the volatile write publishes a complete map.
        Map<Block, Block> map = borderless;
        if (map == null) {
            // An identity map suits block singletons, which are compared by reference.
            map = new IdentityHashMap<>();
            map.put(Blocks.GLASS, FishtasticBlocks.BORDERLESS_GLASS.value());
            for (DyeColor color : DyeColor.values()) {
                map.put(FishtasticBlocks.getVanillaStainedGlass(color),
                        FishtasticBlocks.BORDERLESS_STAINED_GLASS.get(color).value());
            }
            borderless = map;
        }
        return map;
    }

    private TankGlassDisplay() {}
}
