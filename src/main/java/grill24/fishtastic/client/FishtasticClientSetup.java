package grill24.fishtastic.client;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.FishtasticMenuTypes;
import grill24.fishtastic.client.renderer.FishRenderMedium;
import grill24.fishtastic.menu.ElectricFishOrganizerMenu;
import grill24.fishtastic.menu.FishTankAssemblyMenu;
import grill24.fishtastic.menu.FishTankBrowserMenu;

import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperties;
import net.minecraft.world.inventory.MenuType;

/** Client setup shared by the loaders: the mod's item model types and the menu types its screens open for. */
public final class FishtasticClientSetup {
    private FishtasticClientSetup() {
    }

    /** Registers the item model condition "fishtastic:submerged" (fish drawn wet or dry). */
    public static void registerItemModelTypes() {
        // This lets item model JSON use the condition type "fishtastic:submerged". It has to be in
        // the mapper before item models are decoded.
        ConditionalItemModelProperties.ID_MAPPER.put(Fishtastic.id("submerged"), FishRenderMedium.Submerged.MAP_CODEC);
    }

    /**
     * Reads the registered holder at call time, so the menu types must already be registered.
     */
    public static MenuType<FishTankAssemblyMenu> fishTankAssemblyMenuType() {
        return FishtasticMenuTypes.FISH_TANK_ASSEMBLY.value();
    }

    public static MenuType<ElectricFishOrganizerMenu> electricFishOrganizerMenuType() {
        return FishtasticMenuTypes.ELECTRIC_FISH_ORGANIZER.value();
    }

    public static MenuType<FishTankBrowserMenu> fishTankBrowserMenuType() {
        return FishtasticMenuTypes.FISH_TANK_BROWSER.value();
    }
}
