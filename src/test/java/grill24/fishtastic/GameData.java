package grill24.fishtastic;

import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraftforge.fml.ModLoader;

/** The game as the start loads it, once per test run: the mod built and its loading events posted. */
public final class GameData {
    public static final RegistryAccess REGISTRIES = ModLoader.load();
    public static final Map<Identifier, String> LOAD_ERRORS = ModLoader.LOAD_ERRORS;

    private GameData() {
    }
}
