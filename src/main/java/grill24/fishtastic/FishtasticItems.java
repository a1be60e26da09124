package grill24.fishtastic;

import grill24.fishtastic.architectury.RegistrationApiSided;
import grill24.fishtastic.item.FishtasticFishItem;
import grill24.fishtastic.item.PileOfFishItem;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

/** The mod's items. Each fish shares its id with its fish profile. */
public final class FishtasticItems {
    /** The fish species, named as their fish profiles are. */
    private static final List<String> FISH = List.of("bluegill", "mackerel", "anglerfish", "magma_eel");

    /**
     * Null until registerItems runs.
     */
    public static Holder<PileOfFishItem> PILE_OF_FISH;

    private FishtasticItems() {
    }

    public static void registerItems() {
        PILE_OF_FISH = RegistrationApiSided.getInstance().register(Registries.ITEM, "pile_of_fish",
                () -> new PileOfFishItem(new Item.Properties()));
        // Each name must match a fish profile id, so adding a species here needs a profile of the
        // same name.
        for (String fish : FISH) {
            // The fish holders are not stored, so these items are found by id.
            RegistrationApiSided.getInstance().register(Registries.ITEM, fish,
                    () -> new FishtasticFishItem(new Item.Properties()));
        }
    }
}
