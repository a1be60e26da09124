/*
 * Registers the fish tank and fish pile block entity types and keeps their holders in static
 * fields, which the block entity constructors read back through value(). The fish tank type's
 * factory reads FishtasticBlocks.FISH_TANK when it runs, so the blocks must be registered before
 * this type's factory is called.
 */
package grill24.fishtastic;

import grill24.fishtastic.architectury.RegistrationApiSided;
import grill24.fishtastic.blockentity.FishPileBlockEntity;
import grill24.fishtastic.blockentity.FishTankBlockEntity;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The mod's block entity types. */
public final class FishtasticBlockEntityTypes {
    /**
     * Null until registerBlockEntityTypes runs.
     */
    public static Holder<BlockEntityType<FishTankBlockEntity>> FISH_TANK;
    public static Holder<BlockEntityType<FishPileBlockEntity>> FISH_PILE;

    private FishtasticBlockEntityTypes() {
    }

    public static void registerBlockEntityTypes() {
        FISH_TANK = RegistrationApiSided.getInstance().register(Registries.BLOCK_ENTITY_TYPE, "fish_tank",
                () -> new BlockEntityType<>(FishTankBlockEntity::new, Set.of(FishtasticBlocks.FISH_TANK.value())));
        // The pile type is built with an empty set, so it names no block as valid for it.
        FISH_PILE = RegistrationApiSided.getInstance().register(Registries.BLOCK_ENTITY_TYPE, "fish_pile",
                () -> new BlockEntityType<>(FishPileBlockEntity::new, Set.of()));
    }
}
