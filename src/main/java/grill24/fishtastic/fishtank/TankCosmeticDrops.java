package grill24.fishtastic.fishtank;

import grill24.fishtastic.blockentity.FishTankBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Dropping a tank's cosmetics into the world when the tank goes, including the strands held by
 * the roots of its column that no longer fit without it.
 */
public final class TankCosmeticDrops {

    private TankCosmeticDrops() {}

    /**
     * Drop everything {@code tank} held the moment before it goes, at the tank's position.
     *
     * <p>In turn: the strands in the column's floor and ceiling roots that reach past the room
     * left without {@code tank}, then {@code tank}'s own floor decorations, then its ceiling, then
     * its structures.
     */
    public static void spill(Level level, FishTankBlockEntity tank) {
        List<ItemStack> drops = new ArrayList<>();

        // Strands are trimmed first, while the column still links the roots to this tank, so their
        // drops join the same pile.
        trimStrandsThrough(level, tank, drops);

        // Each cell is emptied entry by entry until nothing is left in it.
        for (CosmeticGridCell origin : List.copyOf(tank.getCosmetics().keySet())) {
            while (tank.getCosmetics().containsKey(origin)) {
                drops.add(tank.removeCosmeticEntry(origin));
            }
        }
        for (CosmeticGridCell origin : List.copyOf(tank.getCeilingCosmetics().keySet())) {
            while (tank.getCeilingCosmetics().containsKey(origin)) {
                drops.add(tank.removeCeilingCosmeticEntry(origin));
            }
        }
        // Structures are removed once per anchor, with no loop until the key is gone.
        for (CosmeticGridCell anchor : List.copyOf(tank.getStructureCosmetics().keySet())) {
            drops.add(tank.removeStructureCosmeticEntry(anchor));
        }

        BlockPos pos = tank.getBlockPos();
        for (ItemStack drop : drops) {
            // Empty stacks returned by a removal are skipped rather than spawned.
            if (!drop.isEmpty()) Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), drop);
        }
    }

    /**
     * Collect into {@code drops} the decorations held by the floor and ceiling roots of
     * {@code broken}'s column that are taller than the room left between the root and
     * {@code broken}.
     */
    private static void trimStrandsThrough(Level level, FishTankBlockEntity broken, List<ItemStack> drops) {
        BlockPos pos = broken.getBlockPos();

        BlockPos floor = TankColumns.floorOf(level, pos);
        // A tank that is its own floor root has no strands passing through it from below.
        if (!floor.equals(pos) && level.getBlockEntity(floor) instanceof FishTankBlockEntity floorRoot) {
            // Anything taller than the room below the broken tank loses its support.
            int room = TankColumns.maxSegments(pos.getY() - floor.getY());
            for (CosmeticGridCell cell : List.copyOf(floorRoot.getCosmetics().keySet())) {
                // Entries are removed from the cell only while its current entry is too tall, so
                // removal stops at the first one that fits.
                while (floorRoot.getCosmetics().containsKey(cell)
                        && floorRoot.getCosmetics().get(cell).height() > room) {
                    drops.add(floorRoot.removeCosmeticEntry(cell));
                }
            }
        }

        BlockPos ceiling = TankColumns.ceilingOf(level, pos);
        if (!ceiling.equals(pos) && level.getBlockEntity(ceiling) instanceof FishTankBlockEntity ceilingRoot) {
            // Measured downward from the ceiling root, mirroring the floor case.
            int room = TankColumns.maxSegments(ceiling.getY() - pos.getY());
            for (CosmeticGridCell cell : List.copyOf(ceilingRoot.getCeilingCosmetics().keySet())) {
                while (ceilingRoot.getCeilingCosmetics().containsKey(cell)
                        && ceilingRoot.getCeilingCosmetics().get(cell).height() > room) {
                    drops.add(ceilingRoot.removeCeilingCosmeticEntry(cell));
                }
            }
        }
    }
}
