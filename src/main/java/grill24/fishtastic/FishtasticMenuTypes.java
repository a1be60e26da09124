/*
 * Registers the three menu types, each made by wrapping the menu's constructor reference in a
 * MenuType through one helper. The holder fields stay null until registerMenuTypes runs, so menus
 * and screens that read them must not be used before then.
 */
package grill24.fishtastic;

import grill24.fishtastic.architectury.RegistrationApiSided;
import grill24.fishtastic.menu.ElectricFishOrganizerMenu;
import grill24.fishtastic.menu.FishTankAssemblyMenu;
import grill24.fishtastic.menu.FishTankBrowserMenu;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The mod's menu types. */
public final class FishtasticMenuTypes {
    public static Holder<MenuType<FishTankAssemblyMenu>> FISH_TANK_ASSEMBLY;
    public static Holder<MenuType<ElectricFishOrganizerMenu>> ELECTRIC_FISH_ORGANIZER;
    public static Holder<MenuType<FishTankBrowserMenu>> FISH_TANK_BROWSER;

    private FishtasticMenuTypes() {
    }

    public static void registerMenuTypes() {
        FISH_TANK_ASSEMBLY = register("fish_tank_assembly", FishTankAssemblyMenu::new);
        ELECTRIC_FISH_ORGANIZER = register("electric_fish_organizer", ElectricFishOrganizerMenu::new);
        FISH_TANK_BROWSER = register("fish_tank_browser", FishTankBrowserMenu::new);
    }

    /**
     * The MenuType is built inside the supplier, so it is created only when the registration API
     * calls that supplier, not when this helper is called.
     */
    private static <T extends AbstractContainerMenu> Holder<MenuType<T>> register(String name, MenuType.MenuSupplier<T> factory) {
        return RegistrationApiSided.getInstance().register(Registries.MENU, name, () -> new MenuType<>(factory));
    }
}
