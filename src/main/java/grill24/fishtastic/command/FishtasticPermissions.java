package grill24.fishtastic.command;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Shared permission predicates for the mod's commands: gamemaster level and
 * admin level.
 */
public final class FishtasticPermissions {
    private FishtasticPermissions() {
    }

    /**
     * Requires the gamemaster permission level; any source at that level or above passes.
     */
    public static Predicate<CommandSourceStack> gamemaster() {
        return Commands.hasPermission(Commands.LEVEL_GAMEMASTERS);
    }

    /**
     * Requires the admin permission level, higher than gamemaster.
     */
    public static Predicate<CommandSourceStack> admin() {
        return Commands.hasPermission(Commands.LEVEL_ADMINS);
    }
}
